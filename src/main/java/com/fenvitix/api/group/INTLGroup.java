/*
 * Declares an empty public class in the group package, with no members.
 */
package com.fenvitix.api.group;

public class INTLGroup {
}
