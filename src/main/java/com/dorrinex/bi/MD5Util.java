/*
 * Hashes a string to a lower-case hexadecimal MD5 digest.
 */
package com.dorrinex.bi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private MD5Util() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; throws nothing checked. */
    public static String MD5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints "ff".
                // The %02x format pads 10 to "0a", which gives 32 characters for the 16-byte
                // digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch only rethrows the error
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
