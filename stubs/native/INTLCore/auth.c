/*
 * The auth part of the native core stand-in. The current auth result answers from the last
 * channel login handed to the core (observer 106): its channel, code and method, with the
 * channel's login data (plugin_data) as channel_info. A channel's sign-in time-out is the value
 * configured under its app's package name, else the caller's default.
 */
#include "core.h"

#include <stdlib.h>

#define AUTH_PLUGIN_OBSERVER 106

JNIEXPORT jobject JNICALL Java_com_fenvitix_api_auth_INTLAuth_getAuthResult(JNIEnv *env, jclass cls) {
    jclass resultClass = (*env)->FindClass(env, "com/fenvitix/api/auth/INTLAuthResult");
    jobject empty = (*env)->NewObject(env, resultClass, (*env)->GetMethodID(env, resultClass, "<init>", "()V"));
    char *json = intl_last_result(AUTH_PLUGIN_OBSERVER);
    if (json == NULL) return empty;
    jstring text = (*env)->NewStringUTF(env, json);
    free(json);
    jobject result = (*env)->NewObject(env, resultClass,
            (*env)->GetMethodID(env, resultClass, "<init>", "(Ljava/lang/String;)V"), text);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return empty;
    }
    jclass jsonClass = (*env)->FindClass(env, "org/json/JSONObject");
    jobject object = (*env)->NewObject(env, jsonClass,
            (*env)->GetMethodID(env, jsonClass, "<init>", "(Ljava/lang/String;)V"), text);
    jstring key = (*env)->NewStringUTF(env, "plugin_data");
    jobject channelInfo = (*env)->CallObjectMethod(env, object, (*env)->GetMethodID(env, jsonClass, "optString",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"), key, NULL);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, resultClass, "channel_info_", "Ljava/lang/String;"), channelInfo);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fenvitix_api_auth_INTLAuth_getPluginAuthOverTime(JNIEnv *env, jclass cls,
        jstring packageName, jint defaultValue) {
    const char *name = (*env)->GetStringUTFChars(env, packageName, NULL);
    char *value = intl_config(env, name);
    (*env)->ReleaseStringUTFChars(env, packageName, name);
    if (value == NULL) return defaultValue;
    char *end;
    long seconds = strtol(value, &end, 10);
    jint result = (end == value || *end != 0) ? defaultValue : (jint) seconds;
    free(value);
    return result;
}
