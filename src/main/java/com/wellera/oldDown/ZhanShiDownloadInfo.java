/*
 * Maps one row of the old ZhanShi table onto fields through xUtils column annotations; a selector
 * builds instances with the empty constructor and fills each annotated field. writeToParcel and
 * the protected Parcel constructor copy the record for Android parcelling, and CREATOR links them.
 * There are no setters and no getter for the id.
 */
package com.wellera.oldDown;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 旧版展视(Gensee)回放缓存记录: a row of the table zhanshivodclass that the old version of the app wrote, read by ChatSdkHelper for the old-downloads screens.
 */
@Table(name = "zhanshivodclass")
public class ZhanShiDownloadInfo implements Parcelable {

    /**
     * Primary key of the row; deleting a record through xUtils finds the row by it.
     */
    @Column(isId = true, name = "id")
    private long id;

    /** The old download state; the readers compare it with the finished state. */
    @Column(name = "state")
    private int state;

    @Column(name = "vodid")
    private String vodid;

    @Column(name = "label")
    private String label;

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    public ZhanShiDownloadInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, vodid, the two labels, the length and then the save path. Unlike the PDF and
        // video records, the length comes before the path here, and the Parcel constructor must
        // keep this same order.
        dest.writeLong(this.id);
        dest.writeString(this.vodid);
        dest.writeString(this.label);
        dest.writeString(this.categorylabel);
        dest.writeLong(this.fileLength);
        dest.writeString(this.fileSavePath);
    }

    protected ZhanShiDownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.vodid = in.readString();
        this.label = in.readString();
        this.categorylabel = in.readString();
        this.fileLength = in.readLong();
        this.fileSavePath = in.readString();
    }

    /**
     * Android looks this field up by name when it unparcels, so it must stay public static final
     * and named CREATOR.
     */
    public static final Creator<ZhanShiDownloadInfo> CREATOR = new Creator<ZhanShiDownloadInfo>() {
        public ZhanShiDownloadInfo createFromParcel(Parcel source) {
            return new ZhanShiDownloadInfo(source);
        }

        public ZhanShiDownloadInfo[] newArray(int size) {
            return new ZhanShiDownloadInfo[size];
        }
    };

    public String getVodid() {
        return vodid;
    }

    public String getLabel() {
        return label;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }
}
