package com.renlarex.ip.util;

import android.os.Environment;

import java.io.File;

/**
 * External storage (sdcard) helpers.
 */
public class FileOperation {

    /**
     * Absolute path of the external storage root, e.g. /sdcard.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the files directly inside dirPath (not sub-directories); the directory stays.
     */
    public static void removeFilesInDir(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
