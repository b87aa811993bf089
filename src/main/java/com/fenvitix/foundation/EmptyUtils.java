package com.fenvitix.foundation;

public class EmptyUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
