/*
 * Declares an empty public class in the lbs package, with no members.
 */
package com.fenvitix.api.lbs;

public class INTLLBS {
}
