/*
 * The analytics part of the native core stand-in. A channel's instance id answers from what that
 * channel's plug-in reported to the core: its last extend answer (observer 1301) from
 * getInstanceIDAsync, when that carried an id. No plug-in hands the core installation ids or a
 * message to attach to crash reports, so the installation id answers null (not known) and the
 * attachment empty.
 */
#include "core.h"

#include <stdlib.h>
#include <string.h>

#define EXTEND_OBSERVER 1301

/* The key's text in the JSON object, "" when missing; the caller frees it. */
static char *json_text(JNIEnv *env, jobject object, const char *key) {
    jclass jsonClass = (*env)->GetObjectClass(env, object);
    jstring name = (*env)->NewStringUTF(env, key);
    jstring empty = (*env)->NewStringUTF(env, "");
    jstring value = (*env)->CallObjectMethod(env, object, (*env)->GetMethodID(env, jsonClass, "optString",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"), name, empty);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *text = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return text;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_analytics_INTLAnalytics_getInstanceID(JNIEnv *env, jclass cls, jstring channel) {
    char *json = intl_last_result(EXTEND_OBSERVER);
    if (json == NULL || channel == NULL) {
        free(json);
        return NULL;
    }
    jstring text = (*env)->NewStringUTF(env, json);
    free(json);
    jclass jsonClass = (*env)->FindClass(env, "org/json/JSONObject");
    jobject object = (*env)->NewObject(env, jsonClass,
            (*env)->GetMethodID(env, jsonClass, "<init>", "(Ljava/lang/String;)V"), text);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    const char *wanted = (*env)->GetStringUTFChars(env, channel, NULL);
    char *from = json_text(env, object, "channel");
    char *method = json_text(env, object, "extend_method");
    char *id = json_text(env, object, "ret_msg");
    jstring result = NULL;
    if (strcmp(from, wanted) == 0 && strcmp(method, "getInstanceIDAsync") == 0 && id[0] != 0) {
        result = (*env)->NewStringUTF(env, id);
    }
    (*env)->ReleaseStringUTFChars(env, channel, wanted);
    free(from);
    free(method);
    free(id);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_analytics_INTLAnalytics_getInstallationID(JNIEnv *env, jclass cls, jstring channel) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_analytics_INTLAnalytics_attachmentMessageForException(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
