package com.fensavio.transceiver.transceivertool.util;

import java.security.MessageDigest;
import java.util.UUID;

public class CosSigUtil {

    /**
     * A random id of 32 lower-case hex digits, fit for a DNS label.
     */
    public static String getUUID() {
        // UUID text is 36 characters with four hyphens. Dropping the hyphens leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The MD5 of data as 32 lower-case hex digits, or "" if it cannot be computed.
     */
    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero and maps negative bytes to unsigned, e.g. 0x0a gives
                // "0a" and -1 gives "ff", so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
