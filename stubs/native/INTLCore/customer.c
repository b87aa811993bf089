/*
 * Customer-service part of the stand-in for the SDK's native core: the self-help page that
 * INTLCustomer.openSelfHelpPage asks for is printed as one line,
 * "INTLCore Customer openSelfHelpPage helpId=<id>", in place of the page the core would open.
 */
#include "core.h"

#include <stdio.h>

JNIEXPORT void JNICALL Java_com_fenvitix_api_customer_INTLCustomer_openSelfHelpPage(JNIEnv *env, jclass cls, jint helpId) {
    char line[96];
    snprintf(line, sizeof line, "INTLCore Customer openSelfHelpPage helpId=%d", (int) helpId);
    intl_println(env, line);
}
