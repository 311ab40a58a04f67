package com.dalnotia.golfshotlibrary.utility;

import java.security.MessageDigest;

/**
 * A fixed name for a text that is safe as a file name: the hex digits of its SHA-1.
 */
public class EncryptionHelper {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
