package com.dalnotia.golfshotlibrary.utility;

/**
 * Base64 as the server's SOAP messages carry binary data. Decoding skips line breaks and other
 * whitespace.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
