// Stand-in for the Gensee VOD download SDK (not served here): downloads each VOD over HTTP into the
// folder given to instance(), one at a time. The download id is the VOD's URL (what VodSite hands out);
// events reach the listener on the main thread in the SDK's order: prepare, start, position..., finish
// (or stop / error).
package com.gensee.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VodDownLoader {

    public interface OnDownloadListener {
        void onDLFinish(String downloadId, String localPath);

        void onDLPrepare(String downloadId);

        void onDLPosition(String downloadId, int percent);

        void onDLStart(String downloadId);

        void onRecordInfo(String downloadId, long fileSize, long videoCount, long speed);

        void onDLStop(String downloadId);

        void onDLError(String downloadId, int errorCode);
    }

    private static VodDownLoader downLoader;

    private final OnDownloadListener listener;
    private final String dir;
    private final List<VodDownLoadEntity> entities = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VodDownLoadEntity current;
    private boolean autoDownloadNext;

    private VodDownLoader(OnDownloadListener listener, String dir) {
        this.listener = listener;
        this.dir = dir;
    }

    public static synchronized VodDownLoader instance(Context context, OnDownloadListener listener, String dir) {
        if (downLoader == null) {
            downLoader = new VodDownLoader(listener, dir);
        }
        return downLoader;
    }

    /**
     * Starts the next waiting download when none is running.
     */
    public int download() {
        if (current == null) {
            startNext();
        }
        return 0;
    }

    /**
     * Adds the download (or takes a stopped or failed one up again) and starts it when none is
     * running; otherwise it waits its turn.
     */
    public int download(String downloadId) {
        VodDownLoadEntity entity = find(downloadId);
        if (entity == null) {
            String name = Uri.parse(downloadId).getLastPathSegment();
            String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
            entity = new VodDownLoadEntity(downloadId, dir + System.currentTimeMillis() + ext);
            entities.add(entity);
        }
        if (entity.nStatus == VodDownLoadStatus.FINISH.getStatus() || entity == current) {
            return 0;
        }
        entity.nStatus = VodDownLoadStatus.WAIT.getStatus();
        if (current == null) {
            start(entity);
        }
        return 0;
    }

    public void stop(String downloadId) {
        final VodDownLoadEntity entity = find(downloadId);
        if (entity == null || entity.nStatus == VodDownLoadStatus.FINISH.getStatus()) {
            return;
        }
        if (entity == current) {
            entity.stopRequested = true;
        } else {
            entity.nStatus = VodDownLoadStatus.STOP.getStatus();
            listener.onDLStop(downloadId);
        }
    }

    public void delete(String downloadId) {
        VodDownLoadEntity entity = find(downloadId);
        if (entity == null) {
            return;
        }
        if (entity == current) {
            entity.deleted = true;
            entity.stopRequested = true;
        }
        entities.remove(entity);
        new File(entity.localPath).delete();
    }

    public List<VodDownLoadEntity> getDownloadList() {
        return entities;
    }

    public void setAutoDownloadNext(boolean autoDownloadNext) {
        this.autoDownloadNext = autoDownloadNext;
    }

    private VodDownLoadEntity find(String downloadId) {
        for (VodDownLoadEntity entity : entities) {
            if (entity.downLoadId.equals(downloadId)) {
                return entity;
            }
        }
        return null;
    }

    private void startNext() {
        for (VodDownLoadEntity entity : entities) {
            if (entity.nStatus == VodDownLoadStatus.WAIT.getStatus()) {
                start(entity);
                return;
            }
        }
    }

    private void start(final VodDownLoadEntity entity) {
        current = entity;
        entity.stopRequested = false;
        listener.onDLPrepare(entity.downLoadId);
        entity.nStatus = VodDownLoadStatus.BEGIN.getStatus();
        listener.onDLStart(entity.downLoadId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(entity);
            }
        }).start();
    }

    /**
     * Runs on the download thread: appends to the partly downloaded file (HTTP Range) and reports
     * each new whole percent.
     */
    private void fetch(final VodDownLoadEntity entity) {
        final String id = entity.downLoadId;
        int code = 0;
        try {
            File file = new File(entity.localPath);
            file.getParentFile().mkdirs();
            long have = file.exists() ? file.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(id).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                have = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : have + length;
            int percent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (entity.stopRequested) {
                        entity.nStatus = VodDownLoadStatus.STOP.getStatus();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!entity.deleted) {
                                    listener.onDLStop(id);
                                }
                            }
                        }, entity);
                        return;
                    }
                    out.write(buffer, 0, n);
                    have += n;
                    final int now = total > 0 ? (int) (have * 100 / total) : 0;
                    if (now != percent) {
                        percent = now;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDLPosition(id, now);
                            }
                        }, null);
                    }
                }
            }
            entity.nStatus = VodDownLoadStatus.FINISH.getStatus();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDLFinish(id, entity.localPath);
                }
            }, entity);
        } catch (IOException e) {
            entity.nStatus = VodDownLoadStatus.FAILED.getStatus();
            final int errorCode = code;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDLError(id, errorCode);
                }
            }, entity);
        }
    }

    /**
     * Runs the event on the main thread. With ended set, the download is over: the next waiting
     * one starts afterwards when auto download next is on.
     */
    private void post(final Runnable event, final VodDownLoadEntity ended) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.run();
                if (ended != null && ended == current) {
                    current = null;
                    if (autoDownloadNext) {
                        startNext();
                    }
                }
            }
        });
    }
}
