// Stand-in for the Baijiayun playback SDK (not served here): a playback (recorded live class) room.
// Entering reports the launch steps, hands the room's video to the bound player (the downloaded file
// for a local room) and loads the room's chat record (none is served here) into the chat view model.
package com.baijiayun.playback;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

import java.util.ArrayList;

public class PBRoom {
    private static final int LAUNCH_STEPS = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ChatVM chatVM = new ChatVM();
    private final long roomId;
    private final String token;
    private final String localVideoPath;
    private IBJYVideoPlayer player;
    private IUserModel currentUser;

    /**
     * @param localVideoPath the downloaded video of a local room, null for an online room
     */
    public PBRoom(long roomId, String token, String localVideoPath) {
        this.roomId = roomId;
        this.token = token;
        this.localVideoPath = localVideoPath;
    }

    public void bindPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public void enterRoom(LPLaunchListener listener) {
        mainHandler.post(() -> {
            for (int step = 1; step < LAUNCH_STEPS; step++) {
                listener.onLaunchSteps(step, LAUNCH_STEPS);
            }
            if (localVideoPath == null && roomId <= 0) {
                listener.onLaunchError(new LPError(-1, "no such room: " + roomId));
                return;
            }
            listener.onLaunchSteps(LAUNCH_STEPS, LAUNCH_STEPS);
            currentUser = new IUserModel() {
                @Override
                public String getName() {
                    return "";
                }

                @Override
                public String getAvatar() {
                    return "";
                }
            };
            chatVM.setMessages(new ArrayList<IMessageModel>());
            if (player != null) {
                if (localVideoPath != null) {
                    player.setupLocalVideoWithFilePath(localVideoPath);
                } else {
                    player.setupOnlineVideoWithId(roomId, token);
                }
            }
            listener.onLaunchSuccess(this);
        });
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    /** The user in the room, null when not in it. */
    public IUserModel getCurrentUser() {
        return currentUser;
    }

    /** The stand-in rooms carry no announcement. */
    public void requestAnnouncement() {
    }

    public void quitRoom() {
        currentUser = null;
    }
}
