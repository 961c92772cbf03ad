package com.renletra.misc;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for saving a copy of a picture.
 */
public class CCFileUtil {

    /**
     * The name to save the image file under: a name without an extension gets the one of the
     * image's type (a cached download has none), so that the gallery knows the copy.
     */
    public static String resolveFileName(String name, File file) {
        if (name.lastIndexOf('.') > 0) {
            return name;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outMimeType == null) {
            return name;
        }
        return name + "." + options.outMimeType.substring(options.outMimeType.lastIndexOf('/') + 1);
    }

    /** Copies a file, making the target's folder if needed; false when it fails. */
    public static boolean copyFile(String from, String to) {
        File dest = new File(to);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.error("CCFileUtil", "copyFile " + from + " -> " + to + ": " + e);
            return false;
        }
    }
}
