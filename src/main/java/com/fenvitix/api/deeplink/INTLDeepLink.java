/*
 * Declares an empty public class in the deeplink package, with no members.
 */
package com.fenvitix.api.deeplink;

public class INTLDeepLink {
}
