// Stand-in for the Gensee SDK (not served here): the live room player. It renders nothing; joining
// answers onJoin(JOIN_OK) and onVideoBegin as a running room does, and it keeps the audio/video
// switches.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gensee.entity.InitParam;
import com.gensee.pdu.GSDocViewGx;
import com.gensee.view.GSVideoView;

public class Player {
    private static final int JOIN_OK = 6;
    /** Error given when the parameters are missing. */
    private static final int ERR_PARAM = -107;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;
    private boolean videoClosed;
    private GSVideoView videoView;

    public void join(Context context, InitParam param, OnPlayListener listener) {
        this.listener = listener;
        mainHandler.post(() -> {
            if (this.listener == null) {
                return;
            }
            if (param == null) {
                this.listener.onErr(ERR_PARAM);
                return;
            }
            this.listener.onJoin(JOIN_OK);
            this.listener.onVideoBegin();
        });
    }

    /** @param close true mutes the room's audio */
    public void audioSet(boolean close) {
    }

    /** @param close true stops showing the room's video */
    public void videoSet(boolean close) {
        videoClosed = close;
        if (videoView != null) {
            videoView.setVisibility(close ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
        if (videoView != null) {
            videoView.setVisibility(videoClosed ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        // The stand-in room shares no documents, so the document view stays blank.
    }

    public void release(Context context) {
        listener = null;
        videoView = null;
    }
}
