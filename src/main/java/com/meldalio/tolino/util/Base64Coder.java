package com.meldalio.tolino.util;

import android.util.Base64;

/**
 * Base64 encoding and decoding (RFC 4648), backed by android.util.Base64. The plain form has
 * padding and no line breaks; the URL-safe form uses '-' and '_' and has no padding (the readers
 * add the padding back, see DecryptHelper.decodeUrlSafeB64).
 */
public class Base64Coder {

    private Base64Coder() {
    }

    public static char[] encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
    }

    public static char[] encodedUrlSave(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING).toCharArray();
    }

    /**
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
