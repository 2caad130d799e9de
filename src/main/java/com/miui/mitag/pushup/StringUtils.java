/*
 * Turns a string into its UTF-8 bytes, whatever the platform's default charset.
 */
package com.miui.mitag.pushup;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static byte[] getBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
