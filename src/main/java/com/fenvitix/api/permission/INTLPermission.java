/*
 * Declares an empty public class in the permission package, with no members.
 */
package com.fenvitix.api.permission;

public class INTLPermission {
}
