/*
 * Small storage and media helpers for offline downloads: external-storage state, per-app download
 * folders, readable sizes, video thumbnails and single-file deletion.
 */
package com.wellera.offline.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Only a fully mounted card returns true; a read-only mount counts as not mounted.
     */
    public static Boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        } else {
            return false;
        }
    }

    public static String getVideoDownloadDir(Context context) {
        // Paths sit under the app's external files folder and end with a slash, so a file name can
        // be appended directly.
        return context.getExternalFilesDir("") + "/bangkaowang/videodownloadnew/";
    }

    public static String getPdfDownloadDir(Context context) {
        return context.getExternalFilesDir("") + "/bangkaowang/pdfdownload/";
    }

    /**
     * 格式化单位
     */
    public static String formatFileSize(double size) {
        // Zero and negative sizes return "0" because log10 is undefined for them.
        if (size <= 0) {
            return "0";
        }
        String unit[] = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the whole power of 1024. For 1536, log10(1536)/log10(1024) is about
        // 1.06, giving index 1, and 1536/1024 formats as "1.5 KB". For 500 the result is "500 B".
        int index = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(size / Math.pow(1024, index)) + " " + unit[index];
    }

    public static Bitmap getVideoFrame(String videoPath) { // 获得视频缩略图
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // 根据文件路径获取缩略图
            mmr.setDataSource(videoPath);
            return mmr.getFrameAtTime();
        } catch (RuntimeException e) {
            // Any RuntimeException from setDataSource or frame extraction, such as one caused by a
            // bad path, yields null; the retriever is released in finally either way.
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for a missing path or a directory; otherwise it reports whether delete
        // succeeded.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }
}
