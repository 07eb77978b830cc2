/*
 * Holds one video download record, stored as a row of the videodownloadnew table through xUtils
 * column annotations and passed between Android components as a Parcelable. Writing to and reading
 * from a parcel follow one fixed field order. The thumbnail, currentold and loadingdata travel in
 * parcels but are never saved as columns. Two records are equal whenever their ids match, whatever
 * their other fields hold.
 */
package com.wellera.offline;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 视频下载信息记录类
 */
@Table(name = "videodownloadnew", onCreated = "CREATE UNIQUE INDEX index_name ON videodownloadnew(label,fileSavePath)")
public class DownloadVideoInfo implements Parcelable {

    /**
     * Primary key column. equals and hashCode use it alone, so records whose id is still the
     * default 0 compare equal.
     */
    @Column(isId = true, name = "id")
    private long id;

    /**
     * A new record starts as STOPPED until a setter changes it.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "url")
    private String url;

    @Column(name = "urlnodef")
    private String urlnodef;

    @Column(name = "urlid")
    private String urlid;

    /**
     * Together with fileSavePath, it is covered by the unique index created with the table, so no
     * two rows may share both values.
     */
    @Column(name = "label")
    private String label;

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "progress")
    private int progress;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    @Column(name = "modelState")
    private String modelState;

    /**
     * Not a column, so it is lost when the record is saved and reloaded, yet it is carried in
     * parcels.
     */
    private Bitmap videoThumbnail;

    /**
     * Like loadingdata below, it is not a column and is kept only in memory and in parcels.
     */
    private long currentold;

    private long loadingdata;
    
    public DownloadVideoInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; reordering either side shifts every later value.
        dest.writeLong(this.id);
        // The state is written as a Serializable object and cast back to DownloadState when read.
        dest.writeSerializable(this.state);
        dest.writeString(this.url);
        dest.writeString(this.modelState);
        dest.writeString(this.urlnodef);
        dest.writeString(this.label);
        dest.writeString(this.urlid);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.progress);
        dest.writeLong(this.fileLength);
        // Each boolean is written as one byte, 1 for true and 0 for false, and read back as true
        // for any nonzero byte.
        dest.writeByte(this.autoResume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRename ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentold);
        dest.writeLong(this.loadingdata);
        // The thumbnail goes last; a null bitmap is written as null and read back as null, and
        // readParcelable rebuilds a present one with the Bitmap class loader.
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    protected DownloadVideoInfo(Parcel in) {
        this.id = in.readLong();
        this.state = (DownloadState) in.readSerializable();
        this.url = in.readString();
        this.modelState = in.readString();
        this.urlnodef = in.readString();
        this.label = in.readString();
        this.urlid = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.progress = in.readInt();
        this.fileLength = in.readLong();
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        this.currentold = in.readLong();
        this.loadingdata = in.readLong();
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Lets Android rebuild records, and arrays of them, from a parcel through the protected
     * constructor.
     */
    public static final Creator<DownloadVideoInfo> CREATOR = new Creator<DownloadVideoInfo>() {
        public DownloadVideoInfo createFromParcel(Parcel source) {
            return new DownloadVideoInfo(source);
        }

        public DownloadVideoInfo[] newArray(int size) {
            return new DownloadVideoInfo[size];
        }
    };

    public String getUrlnodef() {
        return urlnodef;
    }

    public void setUrlnodef(String urlnodef) {
        this.urlnodef = urlnodef;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public long getCurrentold() {
        return currentold;
    }

    public void setCurrentold(long currentold) {
        this.currentold = currentold;
    }

    public long getLoadingdata() {
        return loadingdata;
    }

    public void setLoadingdata(long loadingdata) {
        this.loadingdata = loadingdata;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrlid() {
        return urlid;
    }

    public void setUrlid(String urlid) {
        this.urlid = urlid;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public String getModelState() {
        return modelState;
    }

    public void setModelState(String modelState) {
        this.modelState = modelState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadVideoInfo)) return false;
        DownloadVideoInfo that = (DownloadVideoInfo) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves; for example, id 5
        // hashes to 5 and id 2^32 hashes to 1.
        return (int) (id ^ (id >>> 32));
    }
}
