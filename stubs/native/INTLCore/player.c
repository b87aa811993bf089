/*
 * Stand-in for the engine side of the video player's events (part of the stand-in native core,
 * libINTLCore.so, which the game activity loads at start): LivePlayer.nativePostEvent prints each
 * event as one line, "INTLCore LivePlayer event=<id> width=<w> height=<h> <text>".
 */
#include "core.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_tencent_pandora_player_LivePlayer_nativePostEvent(JNIEnv *env, jclass cls,
        jint id, jint width, jint height, jstring msg) {
    const char *text = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "";
    size_t size = strlen(text) + 96;
    char *line = malloc(size);
    snprintf(line, size, "INTLCore LivePlayer event=%d width=%d height=%d %s", id, width, height, text);
    intl_println(env, line);
    free(line);
    if (msg) (*env)->ReleaseStringUTFChars(env, msg, text);
}
