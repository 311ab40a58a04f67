/*
 * Reads a whole file into a byte array through java.nio, or writes a byte array whole through a
 * stream. Every exception is caught inside, so callers handle no checked exceptions and only check
 * the result.
 */
package com.dalnotia.golfshotlibrary.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Whole-file reads and writes. Failures are logged: a read gives null, a write false.
 */
public class FileUtility {

    public static byte[] readBinaryFile(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception ex) {
            L.i("Failed to read " + path, ex);
            return null;
        }
    }

    public static boolean writeBinaryFile(String path, byte[] data) {
        // try-with-resources closes the stream even when write throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception ex) {
            L.i("Failed to write " + path, ex);
            return false;
        }
    }
}
