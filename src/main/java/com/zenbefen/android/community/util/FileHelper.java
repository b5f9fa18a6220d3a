package com.zenbefen.android.community.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files of the external storage.
 */
public class FileHelper {

    /**
     * The text (UTF-8) of the file at path, or null when it is missing or cannot be read.
     */
    public static String readFromSDCard(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file is held in memory, so this suits small files only.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split across buffer reads stays
            // intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Covers a missing file too, since FileNotFoundException is an IOException.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }
}
