package com.wellera.oldDown;

/**
 * 旧版讲义缓存: reads the PDF records the old version of the app left in its database
 * pdfdownclass; deleting removes the record, and the caller deletes the file.
 */
public class OldPdfManager extends OldRecords<DownloadPDFInfo> {

    private static OldPdfManager instance;

    private OldPdfManager() {
        super("pdfdownclass", DownloadPDFInfo.class);
    }

    public static synchronized OldPdfManager getInstance() {
        if (instance == null) {
            instance = new OldPdfManager();
        }
        return instance;
    }
}
