/*
 * Downloads a URL to a file. start runs download on a new thread, which streams the response into
 * a sibling file ending in .part and renames it to the target only after the whole body is
 * written. Every listener call is posted through a main-looper Handler, so progress, completion
 * and error arrive on the main thread in the order they were posted.
 */
package filedownload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on a background thread. Progress (percent), completion and
 * errors reach the listener on the main thread.
 */
public class FileDownloader {
    private final String url;
    private final File file;
    private final DownloadListener2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileDownloader(String url, File file, DownloadListener2 listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        // The target path appears only by rename after a full write; any IOException deletes the
        // .part file.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // An HTTP status of 400 or more becomes an IOException, so it takes the same error
            // path.
            if (code >= 400) {
                connection.disconnect();
                throw new IOException("下载失败(" + code + ")");
            }
            // This is -1 when the server sends no length, and the percent then stays 0.
            long total = connection.getContentLengthLong();
            long done = 0;
            int percent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: total 1,000,000 and done 8192 gives 819,200 / 1,000,000 = 0
                    // percent; the long product avoids int overflow on large files.
                    final int now = total > 0 ? (int) (done * 100 / total) : 0;
                    // percent starts at -1, so the first chunk always posts; after that a post
                    // happens only when the whole percent changes.
                    if (now != percent) {
                        percent = now;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadProgress(now);
                            }
                        });
                    }
                }
            }
            // A failed rename counts as a failed download, and the catch then deletes the .part
            // file.
            if (!part.renameTo(file)) {
                throw new IOException("下载失败");
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete(file);
                }
            });
        } catch (final IOException e) {
            part.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadError(e.getMessage());
                }
            });
        }
    }
}
