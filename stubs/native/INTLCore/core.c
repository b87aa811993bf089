/*
 * Stand-in for the SDK's native core, libINTLCore.so (the real core is not part of this project).
 * Config answers from the app's assets/INTLConfig.ini, then from setConfig, else the caller's
 * default. A plug-in result handed to the core is printed as one line and kept as the last result
 * of its observer. Other natives do nothing; the core never calls a plug-in by itself.
 */
#include "core.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENTRIES 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *config_keys[MAX_ENTRIES], *config_values[MAX_ENTRIES];
static int config_count = 0, config_loaded = 0;
static int result_observers[MAX_ENTRIES];
static char *result_json[MAX_ENTRIES];
static int result_count = 0;

void intl_println(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), text);
    (*env)->DeleteLocalRef(env, text);
}

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    char *end = s + strlen(s);
    while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n')) *--end = 0;
    return s;
}

/* Call with the lock held. */
static void put_config(const char *key, const char *value) {
    for (int i = 0; i < config_count; i++) {
        if (strcmp(config_keys[i], key) == 0) {
            free(config_values[i]);
            config_values[i] = strdup(value);
            return;
        }
    }
    if (config_count < MAX_ENTRIES) {
        config_keys[config_count] = strdup(key);
        config_values[config_count++] = strdup(value);
    }
}

/* key = value lines; blank lines, [sections] and lines starting with # or ; are skipped. */
static void parse_ini(char *text) {
    for (char *line = strtok(text, "\n"); line; line = strtok(NULL, "\n")) {
        char *eq = strchr(line, '=');
        char *start = trim(line);
        if (!eq || *start == '#' || *start == ';' || *start == '[') continue;
        *eq = 0;
        put_config(trim(start), trim(eq + 1));
    }
}

/* Reads assets/INTLConfig.ini of the running application, once per process. */
static void load_ini(JNIEnv *env) {
    if (config_loaded) return;
    config_loaded = 1;
    jclass thread = (*env)->FindClass(env, "android/app/ActivityThread");
    jobject app = thread ? (*env)->CallStaticObjectMethod(env, thread,
            (*env)->GetStaticMethodID(env, thread, "currentApplication", "()Landroid/app/Application;")) : NULL;
    if ((*env)->ExceptionCheck(env) || app == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jobject assets = (*env)->CallObjectMethod(env, app, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, app), "getAssets", "()Landroid/content/res/AssetManager;"));
    jstring name = (*env)->NewStringUTF(env, "INTLConfig.ini");
    jobject in = (*env)->CallObjectMethod(env, assets, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, assets), "open", "(Ljava/lang/String;)Ljava/io/InputStream;"), name);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        intl_println(env, "INTLCore: no assets/INTLConfig.ini");
        return;
    }
    jclass stream = (*env)->GetObjectClass(env, in);
    jbyteArray bytes = (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, stream, "readAllBytes", "()[B"));
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, stream, "close", "()V"));
    if ((*env)->ExceptionCheck(env) || bytes == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jsize length = (*env)->GetArrayLength(env, bytes);
    char *text = calloc(length + 1, 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) text);
    parse_ini(text);
    free(text);
}

char *intl_config(JNIEnv *env, const char *key) {
    char *value = NULL;
    pthread_mutex_lock(&lock);
    load_ini(env);
    for (int i = 0; i < config_count && !value; i++) {
        if (strcmp(config_keys[i], key) == 0) value = strdup(config_values[i]);
    }
    pthread_mutex_unlock(&lock);
    return value;
}

char *intl_last_result(int observerId) {
    char *json = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < result_count && !json; i++) {
        if (result_observers[i] == observerId) json = strdup(result_json[i]);
    }
    pthread_mutex_unlock(&lock);
    return json;
}

static jstring config_or_default(JNIEnv *env, jstring key, jstring defaultValue) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    char *value = intl_config(env, k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (!value) return defaultValue;
    jstring result = (*env)->NewStringUTF(env, value);
    free(value);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_config_INTLConfig_getConfig(JNIEnv *env, jclass cls,
        jstring key, jstring defaultValue, jstring projectId) {
    return config_or_default(env, key, defaultValue);
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_config_INTLConfig_getString(JNIEnv *env, jclass cls,
        jstring key, jstring defaultValue, jstring projectId) {
    return config_or_default(env, key, defaultValue);
}

JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_config_INTLConfig_getBool(JNIEnv *env, jclass cls,
        jstring key, jboolean defaultValue, jstring projectId) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    char *value = intl_config(env, k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (!value) return defaultValue;
    jboolean result = strcmp(value, "1") == 0 || strcasecmp(value, "true") == 0;
    free(value);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_config_INTLConfig_setConfig(JNIEnv *env, jclass cls,
        jobject map, jstring projectId) {
    if (map == NULL) return JNI_FALSE;
    jclass mapClass = (*env)->FindClass(env, "java/util/Map");
    jclass entryClass = (*env)->FindClass(env, "java/util/Map$Entry");
    jclass iteratorClass = (*env)->FindClass(env, "java/util/Iterator");
    jobject entries = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, mapClass, "entrySet", "()Ljava/util/Set;"));
    jobject it = (*env)->CallObjectMethod(env, entries, (*env)->GetMethodID(env,
            (*env)->FindClass(env, "java/util/Set"), "iterator", "()Ljava/util/Iterator;"));
    jmethodID hasNext = (*env)->GetMethodID(env, iteratorClass, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, iteratorClass, "next", "()Ljava/lang/Object;");
    jmethodID getKey = (*env)->GetMethodID(env, entryClass, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = (*env)->GetMethodID(env, entryClass, "getValue", "()Ljava/lang/Object;");
    pthread_mutex_lock(&lock);
    load_ini(env);
    while ((*env)->CallBooleanMethod(env, it, hasNext)) {
        jobject entry = (*env)->CallObjectMethod(env, it, next);
        jstring key = (*env)->CallObjectMethod(env, entry, getKey);
        jstring value = (*env)->CallObjectMethod(env, entry, getValue);
        if (key && value) {
            const char *k = (*env)->GetStringUTFChars(env, key, NULL);
            const char *v = (*env)->GetStringUTFChars(env, value, NULL);
            put_config(k, v);
            (*env)->ReleaseStringUTFChars(env, key, k);
            (*env)->ReleaseStringUTFChars(env, value, v);
        }
        (*env)->DeleteLocalRef(env, entry);
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_config_INTLConfig_setProjectID(JNIEnv *env, jclass cls, jstring projectId) {
}

JNIEXPORT void JNICALL Java_com_fenvitix_tools_IT_onPluginRetCallbackNative(JNIEnv *env, jclass cls,
        jint observerId, jstring resultJson, jstring seqId) {
    const char *json = (*env)->GetStringUTFChars(env, resultJson, NULL);
    const char *seq = seqId ? (*env)->GetStringUTFChars(env, seqId, NULL) : "";
    size_t size = strlen(json) + strlen(seq) + 64;
    char *line = malloc(size);
    snprintf(line, size, "INTLCore observer=%d seq=%s result=%s", observerId, seq, json);
    intl_println(env, line);
    free(line);
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < result_count && result_observers[i] != observerId) i++;
    if (i < MAX_ENTRIES) {
        if (i == result_count) result_count++;
        else free(result_json[i]);
        result_observers[i] = observerId;
        result_json[i] = strdup(json);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, resultJson, json);
    if (seqId) (*env)->ReleaseStringUTFChars(env, seqId, seq);
}

JNIEXPORT void JNICALL Java_com_fenvitix_core_lifecycle_LifeCycleNative_onLifeCycleEvent(JNIEnv *env, jclass cls, jstring event) {
}

JNIEXPORT void JNICALL Java_com_fenvitix_core_dns_NetworkLifeCycleCallback_onNetworkChanged(JNIEnv *env, jclass cls, jboolean available) {
}
