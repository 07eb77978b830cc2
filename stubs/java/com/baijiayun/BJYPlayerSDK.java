// Stand-in for the Baijiayun player SDK (not served here): SDK set-up and playback rooms.
package com.baijiayun;

import android.content.Context;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.PBRoom;

import java.io.File;

public class BJYPlayerSDK {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDevelopMode(boolean developMode) {
            return this;
        }

        public Builder setCustomDomain(String domain) {
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            return this;
        }

        /** The stand-in keeps no global settings. */
        public void build() {
        }
    }

    public static PBRoom newPlayBackRoom(Context context, long roomId, long sessionId, String token) {
        return new PBRoom(roomId, token, null);
    }

    /** A room over a downloaded playback: its video file and its signal (chat/PPT) file. */
    public static PBRoom newPlayBackRoom(Context context, DownloadModel videoModel, DownloadModel signalModel) {
        String path = videoModel == null ? null : new File(videoModel.targetFolder, videoModel.targetName).getPath();
        return new PBRoom(videoModel == null ? 0 : videoModel.roomId, null, path);
    }
}
