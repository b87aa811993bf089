/*
 * Update part of the stand-in for the SDK's native core: keeps the observer that the program sets
 * for background download, counts the running download tasks, and reports each task's progress,
 * handed in through com.fenvitix.stub.INTLCoreUpdate, to that observer as an INTLUpdateProgress.
 */
#include "core.h"

#include <pthread.h>

#define MAX_TASKS 16

static pthread_mutex_t update_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject update_observer;
static int task_repos[MAX_TASKS], task_running[MAX_TASKS];
static int task_count = 0;

JNIEXPORT jint JNICALL Java_com_fenvitix_api_update_INTLUpdate_getDownloadingTaskCount(JNIEnv *env, jclass cls) {
    int running = 0;
    pthread_mutex_lock(&update_lock);
    for (int i = 0; i < task_count; i++) running += task_running[i];
    pthread_mutex_unlock(&update_lock);
    return running;
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_update_INTLUpdate_setUpdateObserverForBackgroundDownload(JNIEnv *env,
        jclass cls, jobject observer) {
    jobject kept = observer ? (*env)->NewGlobalRef(env, observer) : NULL;
    pthread_mutex_lock(&update_lock);
    jobject old = update_observer;
    update_observer = kept;
    pthread_mutex_unlock(&update_lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

JNIEXPORT void JNICALL Java_com_fenvitix_stub_INTLCoreUpdate_reportProgress(JNIEnv *env, jclass cls,
        jint repoId, jlong totalSize, jlong finishedSize, jlong speed, jdouble stepProgress) {
    pthread_mutex_lock(&update_lock);
    int i = 0;
    while (i < task_count && task_repos[i] != repoId) i++;
    if (i < MAX_TASKS) {
        if (i == task_count) task_count++;
        task_repos[i] = repoId;
        task_running[i] = finishedSize < totalSize;
    }
    jobject observer = update_observer ? (*env)->NewLocalRef(env, update_observer) : NULL;
    pthread_mutex_unlock(&update_lock);
    if (!observer) return;

    jclass progressClass = (*env)->FindClass(env, "com/fenvitix/api/update/INTLUpdateProgress");
    if (!progressClass) return;
    jobject progress = (*env)->NewObject(env, progressClass, (*env)->GetMethodID(env, progressClass, "<init>", "()V"));
    (*env)->SetIntField(env, progress, (*env)->GetFieldID(env, progressClass, "repo_id_", "I"), repoId);
    (*env)->SetLongField(env, progress, (*env)->GetFieldID(env, progressClass, "total_size_", "J"), totalSize);
    (*env)->SetLongField(env, progress, (*env)->GetFieldID(env, progressClass, "finished_size_", "J"), finishedSize);
    (*env)->SetLongField(env, progress, (*env)->GetFieldID(env, progressClass, "speed_", "J"), speed);
    (*env)->SetDoubleField(env, progress, (*env)->GetFieldID(env, progressClass, "step_progress_", "D"), stepProgress);
    jclass observerClass = (*env)->FindClass(env, "com/fenvitix/api/update/INTLUpdateObserver");
    (*env)->CallVoidMethod(env, observer, (*env)->GetMethodID(env, observerClass, "OnUpdateProgressNotify",
            "(Lcom/fenvitix/api/update/INTLUpdateProgress;)V"), progress);
    (*env)->DeleteLocalRef(env, observer);
}
