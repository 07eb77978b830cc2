package com.wellera.zhanshi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.QAMsg;
import com.gensee.media.VODPlayer;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.vod.VodSite;
import com.wellera.activities.BaseActivity;
import com.wellera.utils.ChatRoomSession;
import com.wellera.utils.LiveHeartbeatChecker;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.zhanshi.view.VideoController;

import java.util.List;

/**
 * Base of the Gensee (zhanshi) room: it receives the recording site's, the replay player's and the
 * live player's callbacks (the room overrides those it uses), keeps the screen on, pauses the replay
 * when the room goes to the background and releases the players and the chat session at the end.
 */
public abstract class BaseLiveActivity extends BaseActivity
        implements VodSite.OnVodListener, VODPlayer.OnVodPlayListener, OnPlayListener {

    public abstract VODPlayer getVodPlayer();

    public abstract Player getLivePlayer();

    public abstract VideoController getVideoController();

    public abstract LiveStatusChecker getLiveStatusChecker();

    public abstract LiveHeartbeatChecker getHeartbeatChecker();

    public abstract ChatRoomSession getChatRoomSession();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        checkPermissions();
    }

    /** Asks for the permissions the room needs; the room says which. */
    public void checkPermissions() {
    }

    /** The wait is over (the video began, a countdown or a tip shows): the loading view goes. */
    public void hideLoadingView() {
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        pauseLive(false);
    }

    /**
     * @param live true for a live room, which keeps running (its audio and video are switched off by
     *             the room); false pauses the replay
     */
    protected void pauseLive(boolean live) {
        super.onPause();
        if (!live && getVodPlayer() != null) {
            getVodPlayer().pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (getVodPlayer() != null) {
            getVodPlayer().release();
        }
        if (getLivePlayer() != null) {
            getLivePlayer().release(this);
        }
        if (getChatRoomSession() != null) {
            getChatRoomSession().stop();
        }
        super.onDestroy();
    }

    @Override
    public void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more) {
    }

    @Override
    public void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more) {
    }

    @Override
    public void onVideoSize(int position, int videoWidth, int videoHeight) {
    }

    @Override
    public void onPageSize(int position, int width, int height) {
    }

    @Override
    public void onLayoutSet(int pos, int layout) {
    }

    @Override
    public void onDocInfo(List<DocInfo> docInfos) {
    }

    @Override
    public void onChatCensor(String sn, String desc) {
    }

    @Override
    public void onRecordInfo(long beginTime, long duration, long cutTime) {
    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> msgs) {
    }

    @Override
    public void onCaching(boolean caching) {
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.loadingView.setVisibility(caching ? View.VISIBLE : View.GONE);
        }
    }
}
