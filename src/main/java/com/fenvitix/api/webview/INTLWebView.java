/*
 * Declares an empty public class in the webview package, with no members.
 */
package com.fenvitix.api.webview;

public class INTLWebView {
}
