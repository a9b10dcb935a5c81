/*
 * Two stores share readString: assets, which ship with the app and are read-only, and text files
 * kept by name in getCacheDir. Errors are printed and turned into null or a skipped write, so
 * callers must check for null instead of catching exceptions.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads bundled assets and keeps text files in the app's cache folder.
 */
public class FileUtils {

    /**
     * Returns null when the asset can't be read.
     */
    public static String getStringFromAssetFile(Context context, String fileName) {
        try {
            return readString(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeStringToFileCache(Context context, String fileName, String content) {
        // Replaces any file of that name, encoding as UTF-8 to match readString; content must not
        // be null.
        try (FileOutputStream fos = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
            fos.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no such file in the cache or it can't be read.
     */
    public static String readStringFromFileCache(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        // Checked first, so a missing file returns null without printing a stack trace.
        if (!file.exists()) {
            return null;
        }
        try {
            return readString(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Package-private so HttpRequestService can reuse it; it closes the stream it is given, so the
     * caller hands that stream over.
     */
    static String readString(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int byteCount;
            // read returns -1 at the end of the stream; until then, chunks of up to 1024 bytes are
            // appended.
            while ((byteCount = in.read(buffer)) > 0) {
                bos.write(buffer, 0, byteCount);
            }
            // All bytes are decoded at once, so a multi-byte character split across two chunks
            // still decodes correctly.
            return bos.toString(StandardCharsets.UTF_8.name());
        }
    }
}
