package com.wellera.offline;

import android.net.Uri;
import android.text.TextUtils;

import com.wellera.offline.util.FileUtils;
import com.wellera.utils.DateUtils;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the video and PDF download managers share. Records of type I live in one xUtils table;
 * each download is an xUtils HTTP GET into the record's fileSavePath, and its progress goes to
 * the row's holder of type H.
 */
public abstract class FileDownloadManager<I extends DownloadVideoInfo, H extends FileDownloadManager.Holder> {

    /** A row holder's download events. */
    public interface Holder {
        void onWaiting();
        void onStarted();
        void onLoading(long total, long current);
        void onSuccess(File result);
        void onError(Throwable ex, boolean isOnCallback);
        void onCancelled(Callback.CancelledException cex);
        void onFinished();
    }

    static {
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    private DbManager db;
    private final List<I> downloadInfos = new ArrayList<>();
    private final HashMap<I, FileCallback> callbacks = new HashMap<>();
    private final PriorityExecutor executor = new PriorityExecutor(3, true);

    protected FileDownloadManager(String dbName, Class<I> type) {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName(dbName)
                    .setDbVersion(1));
            List<I> infoList = db.selector(type).findAll();
            if (infoList != null) {
                for (I info : infoList) {
                    // A download that was running when the app stopped is shown as paused.
                    if (info.getState() == DownloadState.STARTED) {
                        info.setState(DownloadState.STOPPED);
                    }
                    downloadInfos.add(info);
                }
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /** A new, empty record. */
    protected abstract I newInfo();

    /** The folder new downloads are saved in. */
    protected abstract String downloadDir();

    /** Hands the holder the record it now shows. */
    protected abstract void bind(H holder, I info);

    public List<I> getAllInfos() {
        return new ArrayList<>(downloadInfos);
    }

    /** The records that have finished downloading, or those that have not. */
    protected List<I> byState(boolean finished) {
        List<I> list = new ArrayList<>();
        for (I info : downloadInfos) {
            if ((info.getState() == DownloadState.FINISHED) == finished) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * True when a record with this urlid exists, whatever its state.
     */
    public boolean isDownloaded(String urlid) {
        for (I info : downloadInfos) {
            if (TextUtils.equals(info.getUrlid(), urlid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves a new record for url. With start set the download begins at once; otherwise it waits
     * until the downloading screen starts it. courseId is not part of the record.
     */
    public void addDownload(String url, String label, String urlid, String courseId, boolean start,
                            String modelState) throws DbException {
        I info = newRecord(url, label, urlid, newFilePath(downloadDir(), url), DateUtils.getCategoryLabel(),
                true, false, modelState);
        info.setState(DownloadState.WAITING);
        db.saveBindingId(info);
        downloadInfos.add(info);
        if (start) {
            run(info, null);
        }
    }

    /**
     * Starts (or resumes) the download of the record with this label and fileSavePath, creating
     * the record if there is none. A download already running only gets the new holder.
     */
    public void startDownload(String url, String label, String urlid, String fileSavePath,
                              String categorylabel, boolean autoResume, boolean autoRename,
                              String modelState, H holder) throws DbException {
        I info = null;
        for (I item : downloadInfos) {
            if (TextUtils.equals(item.getLabel(), label) && TextUtils.equals(item.getFileSavePath(), fileSavePath)) {
                info = item;
                break;
            }
        }
        if (info != null) {
            FileCallback running = callbacks.get(info);
            if (running != null) {
                if (holder != null) {
                    bind(holder, info);
                    running.holder = holder;
                }
                return;
            }
        } else {
            info = newRecord(url, label, urlid, fileSavePath, categorylabel, autoResume, autoRename, modelState);
            db.saveBindingId(info);
            downloadInfos.add(info);
        }
        run(info, holder);
    }

    /** Starts the download of a record that is not running, shown by holder when there is one. */
    private void run(I info, H holder) {
        if (holder != null) {
            bind(holder, info);
        }
        FileCallback callback = new FileCallback(info, holder);
        RequestParams params = new RequestParams(info.getUrl());
        params.setAutoResume(info.isAutoResume());
        params.setAutoRename(info.isAutoRename());
        params.setSaveFilePath(info.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        callbacks.put(info, callback);
        callback.cancelable = x.http().get(params, callback);
    }

    public void pauseDownload(I info) {
        FileCallback callback = callbacks.get(info);
        if (callback != null) {
            callback.cancelable.cancel();
        } else {
            info.setState(DownloadState.STOPPED);
            try {
                db.update(info, "state");
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Stops the download, removes the record and deletes the saved file.
     */
    public void deleteDownload(I info) throws DbException {
        FileCallback callback = callbacks.remove(info);
        if (callback != null) {
            callback.cancelable.cancel();
        }
        db.delete(info);
        downloadInfos.remove(info);
        if (info.getFileSavePath() != null) {
            FileUtils.deleteFile(info.getFileSavePath());
        }
    }

    /** A new record with these columns, not yet saved. */
    private I newRecord(String url, String label, String urlid, String fileSavePath, String categorylabel,
                        boolean autoResume, boolean autoRename, String modelState) {
        I info = newInfo();
        info.setUrl(url);
        info.setLabel(label);
        info.setUrlid(urlid);
        info.setFileSavePath(fileSavePath);
        info.setCategorylabel(categorylabel);
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setModelState(modelState);
        return info;
    }

    /**
     * A new file under dir, named by the current time and keeping the extension of the URL's
     * last path segment.
     */
    private static String newFilePath(String dir, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        String ext = "";
        if (name != null && name.lastIndexOf('.') >= 0) {
            ext = name.substring(name.lastIndexOf('.'));
        }
        return dir + System.currentTimeMillis() + ext;
    }

    private void update(I info) {
        try {
            db.update(info, "state", "progress", "fileLength", "fileSavePath");
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Carries one xUtils download's events into its record and row holder.
     */
    private class FileCallback implements Callback.ProgressCallback<File> {
        private final I info;
        private H holder;
        private Callback.Cancelable cancelable;

        FileCallback(I info, H holder) {
            this.info = info;
            this.holder = holder;
        }

        @Override
        public void onWaiting() {
            info.setState(DownloadState.WAITING);
            update(info);
            if (holder != null) {
                holder.onWaiting();
            }
        }

        @Override
        public void onStarted() {
            info.setState(DownloadState.STARTED);
            update(info);
            if (holder != null) {
                holder.onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (!isDownloading) {
                return;
            }
            info.setState(DownloadState.STARTED);
            info.setFileLength(total);
            info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            update(info);
            if (holder != null) {
                holder.onLoading(total, current);
            }
            // The holder works out the speed from the previous sample kept here.
            info.setCurrentold(current);
            info.setLoadingdata(System.currentTimeMillis());
        }

        @Override
        public void onSuccess(File result) {
            info.setState(DownloadState.FINISHED);
            info.setProgress(100);
            info.setFileLength(result.length());
            info.setFileSavePath(result.getPath());
            update(info);
            if (holder != null) {
                holder.onSuccess(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            info.setState(DownloadState.ERROR);
            update(info);
            if (holder != null) {
                holder.onError(ex, isOnCallback);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            info.setState(DownloadState.STOPPED);
            update(info);
            if (holder != null) {
                holder.onCancelled(cex);
            }
        }

        @Override
        public void onFinished() {
            if (callbacks.get(info) == this) {
                callbacks.remove(info);
            }
            if (holder != null) {
                holder.onFinished();
            }
        }
    }
}
