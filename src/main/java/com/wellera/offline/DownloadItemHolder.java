package com.wellera.offline;

import android.view.View;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * Row holder of a video download. VideoDownloadManager calls it with the download's progress;
 * the fields annotated with @ViewInject are bound from the row view.
 */
public abstract class DownloadItemHolder implements FileDownloadManager.Holder {

    protected DownloadVideoInfo itemInfo;

    public DownloadItemHolder(View view, DownloadVideoInfo itemInfo) {
        this.itemInfo = itemInfo;
        if (view != null) {
            x.view().inject(this, view);
        }
    }

    public void bindInfo(DownloadVideoInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public void onWaiting() {
    }

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);

    public void onFinished() {
    }
}
