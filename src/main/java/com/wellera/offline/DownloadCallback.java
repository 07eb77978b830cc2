package com.wellera.offline;

import android.view.View;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * Row holder of a PDF download. PdfDownloadManager calls it with the download's progress; the
 * fields annotated with @ViewInject are bound from the row view.
 */
public abstract class DownloadCallback implements FileDownloadManager.Holder {

    protected DownloadPDFInfo downloadInfo;

    public DownloadCallback(View view, DownloadPDFInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        if (view != null) {
            x.view().inject(this, view);
        }
    }

    public void update(DownloadPDFInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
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
