package com.meldalio.tolino.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class DecryptHelperUtil {

    /**
     * Concatenates the given strings, parses the result as a decimal number and returns the
     * two's-complement byte representation of that number.
     *
     * @param strings
     *            the parts of the decimal number
     * @return the bytes of the number
     */
    public static byte[] deob(final String... strings) {
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            sb.append(s);
        }
        String alId = sb.toString();

        // The joined parts must form a valid decimal integer, otherwise NumberFormatException is
        // thrown. toByteArray adds a leading zero byte when the top bit would otherwise mark the
        // number as negative.
        BigInteger eightNumber = new BigInteger(alId);
        byte[] byteArray = eightNumber.toByteArray();
        return byteArray;

    }

    public static String deobString(String... strings) {
        String result = null;
        try {
            // The bytes are read as UTF-8. The result is null only if that charset is unavailable.
            result = new String(deob(strings), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }
}
