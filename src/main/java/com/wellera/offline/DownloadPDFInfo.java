/*
 * A download record with DownloadVideoInfo's columns, stored in table pdfdownnewclass, whose
 * unique index allows one row per label and fileSavePath. The Parcel constructor and CREATOR let
 * it be parceled.
 */
package com.wellera.offline;

import android.os.Parcel;

import org.xutils.db.annotation.Table;

/**
 * PDF下载信息记录类: the columns of a video download record, in the PDF table.
 */
@Table(name = "pdfdownnewclass", onCreated = "CREATE UNIQUE INDEX index_name ON pdfdownnewclass(label,fileSavePath)")
public class DownloadPDFInfo extends DownloadVideoInfo {

    public DownloadPDFInfo() {
    }

    /**
     * Reads the same fields that DownloadVideoInfo reads from a parcel.
     */
    protected DownloadPDFInfo(Parcel in) {
        super(in);
    }

    public static final Creator<DownloadPDFInfo> CREATOR = new Creator<DownloadPDFInfo>() {
        public DownloadPDFInfo createFromParcel(Parcel source) {
            return new DownloadPDFInfo(source);
        }

        public DownloadPDFInfo[] newArray(int size) {
            return new DownloadPDFInfo[size];
        }
    };
}
