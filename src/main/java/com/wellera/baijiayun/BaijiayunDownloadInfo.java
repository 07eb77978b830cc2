/*
 * Stores one Baijiayun download as a row of the xUtils table baijiayunnewclass and carries it
 * between components as a Parcelable. writeToParcel and the Parcel constructor move the fields in
 * one fixed order, with booleans as one byte each and the thumbnail as a nested Parcelable. Both
 * methods must list the same fields in the same order and types, or every later field is read from
 * the wrong bytes. Equality and hashing use only the database id, so two records with the same id
 * are equal whatever their progress or state.
 */
package com.wellera.baijiayun;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 百家云下载记录. type 1 is a video (vodid = videoId), 0 a playback (vodid = roomId); state holds the Baijiayun TaskStatus value.
 */
@Table(name = "baijiayunnewclass")
public class BaijiayunDownloadInfo implements Parcelable {

    /**
     * Primary key, and the only field that equals and hashCode look at. Two records whose id is
     * still the default 0 are therefore equal.
     */
    @Column(isId = true, name = "id")
    private long id;

    @Column(name = "vodid")
    private String vodid;

    @Column(name = "tvid")
    private String tvid;

    @Column(name = "token")
    private String token;

    @Column(name = "type")
    private int type;

    @Column(name = "label")
    private String label;

    @Column(name = "modelState")
    private String modelState;

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "state")
    private int state;

    @Column(name = "progress")
    private int progress;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    private Bitmap videoThumbnail;

    public BaijiayunDownloadInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.vodid);
        dest.writeString(this.tvid);
        dest.writeString(this.token);
        dest.writeInt(this.type);
        dest.writeString(this.label);
        dest.writeString(this.modelState);
        dest.writeString(this.categorylabel);
        dest.writeLong(this.fileLength);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.state);
        dest.writeInt(this.progress);
        // Each flag is written as byte 1 or 0, and read back as true when nonzero.
        dest.writeByte(this.autoResume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRename ? (byte) 1 : (byte) 0);
        // The thumbnail goes last. A null bitmap is written as null and comes back as null.
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field has to be added
     * at the same position in both methods.
     */
    protected BaijiayunDownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.vodid = in.readString();
        this.tvid = in.readString();
        this.token = in.readString();
        this.type = in.readInt();
        this.label = in.readString();
        this.modelState = in.readString();
        this.categorylabel = in.readString();
        this.fileLength = in.readLong();
        this.fileSavePath = in.readString();
        this.state = in.readInt();
        this.progress = in.readInt();
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        // Bitmap's class loader is passed so that the nested Parcelable can be rebuilt.
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR to rebuild instances from a
     * Parcel and to allocate arrays of them.
     */
    public static final Creator<BaijiayunDownloadInfo> CREATOR = new Creator<BaijiayunDownloadInfo>() {
        public BaijiayunDownloadInfo createFromParcel(Parcel source) {
            return new BaijiayunDownloadInfo(source);
        }

        public BaijiayunDownloadInfo[] newArray(int size) {
            return new BaijiayunDownloadInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVodid() {
        return vodid;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
    }

    public String getTvid() {
        return tvid;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getModelState() {
        return modelState;
    }

    public void setModelState(String modelState) {
        this.modelState = modelState;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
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

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaijiayunDownloadInfo)) return false;
        return id == ((BaijiayunDownloadInfo) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high half onto its low half. For example,
        // id 5 hashes to 5, and so does id 4294967301 (1 << 32 plus 5); equals still tells those
        // two apart.
        return (int) (id ^ (id >>> 32));
    }
}
