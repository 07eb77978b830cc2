/*
 * Maps one row of the old PDF table onto fields through xUtils column annotations; a selector
 * builds instances with the empty constructor and fills each annotated field. writeToParcel and
 * the protected Parcel constructor copy the record for Android parcelling, and CREATOR links them.
 * There are no setters, so records are only read after loading.
 */
package com.wellera.oldDown;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 旧版讲义缓存记录: a row of the table pdfdownclass that the old version of the app wrote, read
 * by OldPdfManager for the old-downloads screens.
 */
@Table(name = "pdfdownclass")
public class DownloadPDFInfo implements Parcelable {

    /**
     * Primary key of the row; OldRecords.delete relies on it to remove this record.
     */
    @Column(isId = true, name = "id")
    private long id;

    /** The old download state; the readers compare it with the finished state. */
    @Column(name = "state")
    private int state;

    @Column(name = "url")
    private String url;

    @Column(name = "label")
    private String label;

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "fileLength")
    private long fileLength;

    public DownloadPDFInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, url, the two labels, the save path and the length, in this order. The Parcel
        // constructor must read in the same order, or strings and longs are read into the wrong
        // fields.
        dest.writeLong(this.id);
        dest.writeString(this.url);
        dest.writeString(this.label);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeLong(this.fileLength);
    }

    protected DownloadPDFInfo(Parcel in) {
        this.id = in.readLong();
        this.url = in.readString();
        this.label = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.fileLength = in.readLong();
    }

    /**
     * Android looks this field up by name when it unparcels, so it must stay public static final
     * and named CREATOR.
     */
    public static final Creator<DownloadPDFInfo> CREATOR = new Creator<DownloadPDFInfo>() {
        public DownloadPDFInfo createFromParcel(Parcel source) {
            return new DownloadPDFInfo(source);
        }

        public DownloadPDFInfo[] newArray(int size) {
            return new DownloadPDFInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public long getFileLength() {
        return fileLength;
    }
}
