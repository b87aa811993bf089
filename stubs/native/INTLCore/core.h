/* Shared parts of the stand-in for the SDK's native core (libINTLCore.so). */
#ifndef INTL_CORE_H
#define INTL_CORE_H

#include <jni.h>

/* Prints one line through Java's System.out, so a run or test reads it with the program's output. */
void intl_println(JNIEnv *env, const char *line);

/* The configured value of key (INTLConfig.ini, then setConfig), or NULL; the caller frees it. */
char *intl_config(JNIEnv *env, const char *key);

/* The JSON of the last result handed to the core for observerId, or NULL; the caller frees it. */
char *intl_last_result(int observerId);

#endif
