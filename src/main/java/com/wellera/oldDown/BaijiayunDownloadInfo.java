/*
 * Maps one row of the old Baijiayun table onto fields through xUtils column annotations, so a
 * selector builds an instance with the empty constructor and fills each annotated field from its
 * column. The same ten fields also travel through an Android Parcel: writeToParcel flattens them,
 * and CREATOR rebuilds an object through the protected Parcel constructor. There are no setters,
 * so a record is only read after loading.
 */
package com.wellera.oldDown;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 旧版百家云缓存记录: a row of the table baijiayunclass that the old version of the app wrote, read by CacheDataManager for the old-downloads screens.
 * type 0 is a playback (room) download, 1 a video download.
 */
@Table(name = "baijiayunclass")
public class BaijiayunDownloadInfo implements Parcelable {

    /**
     * Primary key of the row; xUtils uses it to find the row when OldRecords.delete removes this
     * record.
     */
    @Column(isId = true, name = "id")
    private long id;

    /** The old download state; the readers compare it with the finished state. */
    @Column(name = "state")
    private int state;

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

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    /**
     * xUtils needs this empty constructor to create an instance before it sets the column fields.
     */
    public BaijiayunDownloadInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all ten fields in a fixed order. The Parcel constructor reads them back in exactly
     * this order, so adding or moving a field means changing both places together, or values land
     * in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.state);
        dest.writeString(this.vodid);
        dest.writeString(this.tvid);
        dest.writeString(this.token);
        dest.writeInt(this.type);
        dest.writeString(this.label);
        dest.writeString(this.categorylabel);
        dest.writeLong(this.fileLength);
        dest.writeString(this.fileSavePath);
    }

    protected BaijiayunDownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.state = in.readInt();
        this.vodid = in.readString();
        this.tvid = in.readString();
        this.token = in.readString();
        this.type = in.readInt();
        this.label = in.readString();
        this.categorylabel = in.readString();
        this.fileLength = in.readLong();
        this.fileSavePath = in.readString();
    }

    /**
     * Android finds this field by its name when it unparcels, so it must stay public static final
     * and named CREATOR.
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

    public String getVodid() {
        return vodid;
    }

    public String getTvid() {
        return tvid;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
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
