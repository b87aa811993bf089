/*
 * Declares an empty public class in the friend package, with no members.
 */
package com.fenvitix.api.friend;

public class INTLFriend {
}
