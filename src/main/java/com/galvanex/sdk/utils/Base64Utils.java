/*
 * Converts strings to and from Base64 using Android's Base64 with DEFAULT flags, which wrap
 * encoded output with line breaks.
 */
package com.galvanex.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Description: Base64 utils
 */
public class Base64Utils {
    public static String encodeToString(String source) {
        return Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    public static String decodeToString(String source) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException; a null source
        // throws on getBytes.
        return new String(Base64.decode(source.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    }
}
