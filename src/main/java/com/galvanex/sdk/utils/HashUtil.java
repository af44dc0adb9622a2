/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns lowercase hex, or
 * null when the algorithm is unavailable.
 */
package com.galvanex.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: Hash util
 */
public class HashUtil {
    public static String getHash(String source, String type) {
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            digest.reset();
            digest.update(source.getBytes("UTF-8"));

            byte[] hash = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte b : hash) {
                // AND binds before OR, so 0x100 forces three hex digits and substring(1, 3) keeps
                // two with a leading zero: byte 0x0a gives "10a", then "0a"; byte -1 gives "1ff",
                // then "ff".
                String hex = Integer.toHexString(0xFF & b | 0x100);
                hexString.append(hex.substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            // Callers must handle null.
            return null;
        }
    }

    public static String md5(String source) {
        // Yields 32 hex characters, two per digest byte.
        return getHash(source, "MD5");
    }
}
