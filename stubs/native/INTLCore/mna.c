/*
 * The MNA part of the native core stand-in: INTLAnalytics.onMNADetectMultPacketUdpPingResult,
 * the result of an MNA UDP ping handed to the core, printed as one line,
 * "INTLCore MNADetectMultPacketUdpPing module=<name> result=<json>".
 */
#include "core.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_fenvitix_api_analytics_INTLAnalytics_onMNADetectMultPacketUdpPingResult(JNIEnv *env,
        jclass cls, jstring moduleName, jstring pingResults) {
    const char *name = moduleName ? (*env)->GetStringUTFChars(env, moduleName, NULL) : "";
    const char *json = pingResults ? (*env)->GetStringUTFChars(env, pingResults, NULL) : "";
    size_t size = strlen(name) + strlen(json) + 80;
    char *line = malloc(size);
    snprintf(line, size, "INTLCore MNADetectMultPacketUdpPing module=%s result=%s", name, json);
    intl_println(env, line);
    free(line);
    if (moduleName) (*env)->ReleaseStringUTFChars(env, moduleName, name);
    if (pingResults) (*env)->ReleaseStringUTFChars(env, pingResults, json);
}
