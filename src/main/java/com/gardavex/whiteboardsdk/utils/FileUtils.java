/*
 * Null-tolerant checks and deletions for files and folders. deleteDir works depth first, so each
 * folder is emptied before it is removed.
 */
package com.gardavex.whiteboardsdk.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean deleteFile(File file) {
        // Returns false for a folder; use deleteDir for folders.
        return file != null && file.isFile() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * The app's cache folder, where voice clips are recorded.
     */
    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file, so the recursion stops there and delete removes
        // the file.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // The result is only the top folder's delete. A child left behind keeps the folder
        // non-empty, so this then returns false.
        return dir.delete();
    }
}
