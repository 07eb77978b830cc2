package com.wellera.offline;

import android.os.StatFs;

import org.xutils.x;

import java.io.File;
import java.util.Locale;

/**
 * Space used by the offline cache and space left on the storage that holds it.
 */
public class StorageUtils {

    /**
     * Human readable size, e.g. 1536 gives "1.5 KB". si selects powers of 1000 instead of 1024.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        char pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1);
        return String.format(Locale.getDefault(), "%.1f %cB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Total size of the files the download managers saved (bangkaowang/ and studyapp/ under the
     * app's external files directory).
     */
    public static long getDownloadedSize() {
        File root = x.app().getExternalFilesDir("");
        if (root == null) {
            return 0;
        }
        return sizeOf(new File(root, "bangkaowang")) + sizeOf(new File(root, "studyapp"));
    }

    /**
     * Free bytes on the storage of the app's external files directory.
     */
    public static long getSurplusSize() {
        File root = x.app().getExternalFilesDir("");
        if (root == null || !root.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(root.getPath());
        return stat.getAvailableBytes();
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
