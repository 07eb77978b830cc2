/*
 * Measures and empties the app's internal and external cache directories by walking each tree
 * recursively, and hands single-file deletion to the offline FileUtils. getCacheSize adds up both
 * trees and formats the total, while clearCache removes everything under both roots but keeps the
 * two root directories themselves.
 */
package com.wellera.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache (internal and external cache directories): its size for the settings screen
 * and clearing it; deleting one file (as offline.util.FileUtils.deleteFile).
 */
public class FileUtils {

    public static String getCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; sizeOf counts
        // a null or missing directory as 0, so the sum still works.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // An empty cache shows as the literal "0 B" and skips formatFileSize.
        return size <= 0 ? "0 B" : com.wellera.offline.util.FileUtils.formatFileSize(size);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    public static boolean deleteFile(String path) {
        return com.wellera.offline.util.FileUtils.deleteFile(path);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, so such a directory adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // A null dir, a plain file and an unreadable directory all give null here, which is what
        // ends the recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }
}
