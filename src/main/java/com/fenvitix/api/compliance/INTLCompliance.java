/*
 * Declares an empty public class in the compliance package, with no members.
 */
package com.fenvitix.api.compliance;

public class INTLCompliance {
}
