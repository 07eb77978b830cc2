package com.wellera.utils;

/**
 * Deleting a downloaded file (the same as offline.util.FileUtils.deleteFile).
 */
public class FileHelper {

    public static boolean deleteFile(String path) {
        return com.wellera.offline.util.FileUtils.deleteFile(path);
    }
}
