/*
 * Maps one row of the old video table onto fields through xUtils column annotations; a selector
 * builds instances with the empty constructor and fills each annotated field. writeToParcel and
 * the protected Parcel constructor copy the record for Android parcelling, and CREATOR links them.
 * The only setter is for the thumbnail, which lives outside the table.
 */
package com.wellera.oldDown;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 旧版视频缓存记录: a row of the table videodownload that the old version of the app wrote, read
 * by DownloadCacheManager for the old-downloads screens.
 */
@Table(name = "videodownload")
public class DownloadVideoInfo implements Parcelable {

    /**
     * Primary key of the row; OldRecords.delete relies on it to remove this record.
     */
    @Column(isId = true, name = "id")
    private long id;

    /** The old download state; the readers compare it with the finished state. */
    @Column(name = "state")
    private int state;

    @Column(name = "urlid")
    private String urlid;

    @Column(name = "label")
    private String label;

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "fileLength")
    private long fileLength;

    /**
     * Has no column annotation, so it is neither loaded from nor saved to the table, and
     * writeToParcel leaves it out; a record rebuilt from a parcel has no thumbnail until
     * setVideoThumbnail is called again.
     */
    private Bitmap videoThumbnail;

    public DownloadVideoInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, urlid, the two labels, the save path and the length, in this order; the
        // Parcel constructor must read them in the same order.
        dest.writeLong(this.id);
        dest.writeString(this.urlid);
        dest.writeString(this.label);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeLong(this.fileLength);
    }

    protected DownloadVideoInfo(Parcel in) {
        this.id = in.readLong();
        this.urlid = in.readString();
        this.label = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.fileLength = in.readLong();
    }

    /**
     * Android looks this field up by name when it unparcels, so it must stay public static final
     * and named CREATOR.
     */
    public static final Creator<DownloadVideoInfo> CREATOR = new Creator<DownloadVideoInfo>() {
        public DownloadVideoInfo createFromParcel(Parcel source) {
            return new DownloadVideoInfo(source);
        }

        public DownloadVideoInfo[] newArray(int size) {
            return new DownloadVideoInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getUrlid() {
        return urlid;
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

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }
}
