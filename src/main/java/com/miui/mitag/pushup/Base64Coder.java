package com.miui.mitag.pushup;

import android.util.Base64;

public class Base64Coder {

    /**
     * Base64 characters in one line, with no line breaks.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
