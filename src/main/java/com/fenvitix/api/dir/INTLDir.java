/*
 * Declares an empty public class in the dir package, with no members.
 */
package com.fenvitix.api.dir;

public class INTLDir {
}
