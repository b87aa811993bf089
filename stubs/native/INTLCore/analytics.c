/*
 * The analytics part of the native core stand-in. A channel's instance and installation ids
 * answer, as the core does, from the Firebase analytics plug-in: the same-named method of
 * com.fenvitix.analytics.FirebaseAnalytics, called with the caller's argument. The plug-in is made
 * by class name with its no-arg constructor and init() the first time it is needed, and kept for
 * the process. No plug-in hands the core a message to attach to crash reports, so the attachment
 * answers empty.
 */
#include "core.h"

#include <pthread.h>

static pthread_mutex_t firebase_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject firebase = NULL;

/* The kept Firebase analytics plug-in, made and started on first use; NULL if it can't be made. */
static jobject firebase_plugin(JNIEnv *env) {
    pthread_mutex_lock(&firebase_lock);
    if (firebase == NULL) {
        jclass pluginClass = (*env)->FindClass(env, "com/fenvitix/analytics/FirebaseAnalytics");
        jobject plugin = pluginClass == NULL ? NULL : (*env)->NewObject(env, pluginClass,
                (*env)->GetMethodID(env, pluginClass, "<init>", "()V"));
        if (plugin != NULL) {
            (*env)->CallVoidMethod(env, plugin, (*env)->GetMethodID(env, pluginClass, "init", "()V"));
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        } else if (plugin != NULL) {
            firebase = (*env)->NewGlobalRef(env, plugin);
        }
    }
    pthread_mutex_unlock(&firebase_lock);
    return firebase;
}

/* The plug-in's answer to method(from), or NULL. */
static jstring firebase_id(JNIEnv *env, const char *method, jstring from) {
    jobject plugin = firebase_plugin(env);
    if (plugin == NULL) {
        return NULL;
    }
    jclass pluginClass = (*env)->GetObjectClass(env, plugin);
    return (*env)->CallObjectMethod(env, plugin,
            (*env)->GetMethodID(env, pluginClass, method, "(Ljava/lang/String;)Ljava/lang/String;"), from);
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_analytics_INTLAnalytics_getInstanceID(JNIEnv *env, jclass cls, jstring from) {
    return firebase_id(env, "getInstanceID", from);
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_analytics_INTLAnalytics_getInstallationID(JNIEnv *env, jclass cls, jstring from) {
    return firebase_id(env, "getInstallationID", from);
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_analytics_INTLAnalytics_attachmentMessageForException(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
