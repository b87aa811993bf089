/*
 * Declares an empty public class in the notice package, with no members.
 */
package com.fenvitix.api.notice;

public class INTLNotice {
}
