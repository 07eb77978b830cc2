/*
 * Singleton that runs FileDownloadManager for PDFs. Its records live in the pdfdownnewclass
 * database, new files go under the PDF download folder, and each row's DownloadCallback gets its
 * record through update before progress events arrive.
 */
package com.wellera.offline;

import com.wellera.offline.util.FileUtils;

import org.xutils.x;

import java.util.List;

/**
 * PDF下载管理器. Records live in the xUtils table pdfdownnewclass; progress goes to the row's
 * DownloadCallback holder.
 */
public class PdfDownloadManager extends FileDownloadManager<DownloadPDFInfo, DownloadCallback> {

    private static PdfDownloadManager instance;

    private PdfDownloadManager() {
        super("pdfdownnewclass", DownloadPDFInfo.class);
    }

    /**
     * The first call builds the manager, which opens the database and loads its records; the check
     * inside the lock stops two threads that pass the first check together from both constructing
     * it.
     */
    public static PdfDownloadManager getInstance() {
        if (instance == null) {
            synchronized (PdfDownloadManager.class) {
                if (instance == null) {
                    instance = new PdfDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * getAllInfos returns a new list, so changing it leaves the manager's records as they are.
     */
    public List<DownloadPDFInfo> getDownloadInfos() {
        return getAllInfos();
    }

    /**
     * Every record whose state is not FINISHED, so waiting, stopped and failed downloads are
     * included.
     */
    public List<DownloadPDFInfo> getDownloadingPdfs() {
        return byState(false);
    }

    public List<DownloadPDFInfo> getFinishedPdfs() {
        return byState(true);
    }

    @Override
    protected DownloadPDFInfo newInfo() {
        return new DownloadPDFInfo();
    }

    @Override
    protected String downloadDir() {
        return FileUtils.getPdfDownloadDir(x.app());
    }

    @Override
    protected void bind(DownloadCallback holder, DownloadPDFInfo info) {
        holder.update(info);
    }
}
