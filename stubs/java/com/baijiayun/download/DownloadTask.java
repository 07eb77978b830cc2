// Stand-in for the Baijiayun download SDK (not served here): one download, fetched over HTTP into the
// manager's target folder (resumed with an HTTP Range after a pause). The listener hears start,
// progress (each whole percent), pause, error and finish on the main thread.
package com.baijiayun.download;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.constant.TaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
    private final DownloadManager manager;
    final DownloadModel video;
    private final DownloadModel signal;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;
    private volatile boolean running;
    private volatile boolean stopRequested;
    private volatile long downloaded;

    DownloadTask(DownloadManager manager, DownloadModel video) {
        this.manager = manager;
        this.video = video;
        this.signal = new DownloadModel();
        signal.roomId = video.roomId;
        signal.videoId = video.videoId;
        signal.targetFolder = video.targetFolder;
        File file = new File(getVideoFilePath());
        downloaded = file.exists() ? file.length() : 0;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadModel getVideoDownloadInfo() {
        return video;
    }

    public DownloadModel getSignalDownloadInfo() {
        return signal;
    }

    public TaskStatus getTaskStatus() {
        return TaskStatus.values()[video.status];
    }

    /**
     * Percent of the file downloaded so far.
     */
    public float getProgress() {
        return video.totalLength > 0 ? downloaded * 100f / video.totalLength : 0;
    }

    public long getTotalLength() {
        return video.totalLength;
    }

    public String getVideoFilePath() {
        return new File(video.targetFolder, video.targetName).getPath();
    }

    /**
     * A finished task only reports that it is finished.
     */
    public void start() {
        if (video.status == TaskStatus.Finish.getType()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish(DownloadTask.this);
                    }
                }
            });
            return;
        }
        if (running) {
            return;
        }
        running = true;
        stopRequested = false;
        setStatus(TaskStatus.Downloading);
        if (listener != null) {
            listener.onStarted(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }).start();
    }

    public void pause() {
        if (running) {
            stopRequested = true;
        } else if (video.status != TaskStatus.Finish.getType()) {
            setStatus(TaskStatus.Pause);
            if (listener != null) {
                listener.onPaused(this);
            }
        }
    }

    /**
     * Stops the transfer without an event; the manager removes the task and its file.
     */
    void cancel() {
        stopRequested = true;
        video.status = TaskStatus.Cancel.getType();
    }

    private void setStatus(TaskStatus status) {
        video.status = status.getType();
        manager.save();
    }

    private void fetch() {
        try {
            if (DownloadManager.serverAddress == null) {
                throw new IOException("no server to download from");
            }
            File file = new File(getVideoFilePath());
            file.getParentFile().mkdirs();
            long have = file.exists() ? file.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(manager.urlOf(video)).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                have = 0;
            }
            long length = connection.getContentLengthLong();
            if (length >= 0) {
                video.totalLength = have + length;
            }
            downloaded = have;
            int percent = (int) getProgress();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopRequested) {
                        end(TaskStatus.Pause, null);
                        return;
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if ((int) getProgress() != percent) {
                        percent = (int) getProgress();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && running) {
                                    listener.onProgress(DownloadTask.this);
                                }
                            }
                        });
                    }
                }
            }
            video.totalLength = downloaded;
            end(TaskStatus.Finish, null);
        } catch (IOException e) {
            end(TaskStatus.Error, new HttpException(e.getMessage()));
        }
    }

    private void end(final TaskStatus status, final HttpException error) {
        post(new Runnable() {
            @Override
            public void run() {
                running = false;
                if (video.status == TaskStatus.Cancel.getType()) {
                    return;
                }
                setStatus(status);
                if (listener == null) {
                    return;
                }
                if (status == TaskStatus.Finish) {
                    listener.onFinish(DownloadTask.this);
                } else if (status == TaskStatus.Pause) {
                    listener.onPaused(DownloadTask.this);
                } else {
                    listener.onError(DownloadTask.this, error);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
