package filedownload;

import java.io.File;

/**
 * Events of one FileDownloader, delivered on the main thread.
 */
public interface DownloadListener2 {
    void onDownloadComplete(File file);

    void onDownloadProgress(int progress);

    void onDownloadError(String message);
}
