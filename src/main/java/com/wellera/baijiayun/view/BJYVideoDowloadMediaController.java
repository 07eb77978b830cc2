/*
 * Adapts BaseMediaController to a Baijiayun video, often a downloaded one. It plays, pauses and
 * seeks the IBJYVideoPlayer and forwards fullscreen and lock changes to its listeners. Player
 * status drives both the play button and the loading view, which stays hidden at initialization
 * when local is set. The local flag is read only when STATE_INITIALIZED arrives, so setLocal has
 * to be called before the player reaches that status.
 */
package com.wellera.baijiayun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.wellera.zhanshi.view.BaseMediaController;

/**
 * Controller of a Baijiayun video played from the cache (or online by id): play/pause and seek
 * (seconds) on the player, lock and fullscreen.
 */
public class BJYVideoDowloadMediaController extends BaseMediaController {

    public interface OnLockChangeListener {
        void onLockChange(boolean isLock);
    }

    public interface OnBjyScaleChangeListener {
        void onScaleChange(boolean fullscreen);
    }

    public int currentPosition;
    public TextView currentTimeView;
    public TextView totalTimeView;

    private IBJYVideoPlayer player;
    private boolean local;
    private OnLockChangeListener lockListener;
    private OnBjyScaleChangeListener scaleListener;

    public BJYVideoDowloadMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Public aliases of the base class's position and duration views, for hosts that update
        // the times themselves.
        currentTimeView = positionView;
        totalTimeView = durationView;
    }

    /**
     * STATE_INITIALIZED shows the loading view only for online playback, and STATE_STARTED hides
     * it. Both pause and playback completion turn the button back to play.
     */
    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
        player.addOnPlayerStatusChangeListener(status -> {
            if (status == PlayerStatus.STATE_INITIALIZED) {
                loadingView.setVisibility(local ? GONE : VISIBLE);
            } else if (status == PlayerStatus.STATE_STARTED) {
                loadingView.setVisibility(GONE);
                setPlaying(true);
            } else if (status == PlayerStatus.STATE_PAUSED || status == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                setPlaying(false);
            }
        });
    }

    /** @param local true for a downloaded file, which opens without a loading wait */
    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockListener = listener;
    }

    public void setOnScaleChangeListener(OnBjyScaleChangeListener listener) {
        scaleListener = listener;
    }

    /** Shows the bars for timeout ms; with 0 (and while not playing) they stay until tapped away. */
    public void show(int timeout) {
        setControlsVisible(true);
        if (timeout > 0) {
            // The hide runs timeout ms after this call, on the view's own message queue. A timeout
            // of 0 or less posts nothing.
            postDelayed(() -> setControlsVisible(false), timeout);
        }
    }

    /**
     * Without a player the tap is ignored. Otherwise the player's playing state chooses pause or
     * play, and the status listener updates the button.
     */
    @Override
    protected void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    /**
     * The seek bar value is passed to the player unchanged; seeking is skipped until a player is
     * set.
     */
    @Override
    protected void seekTo(int progress) {
        if (player != null) {
            player.seek(progress);
        }
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        if (scaleListener != null) {
            scaleListener.onScaleChange(fullscreen);
        }
    }

    @Override
    protected void onLockChanged(boolean locked) {
        if (lockListener != null) {
            lockListener.onLockChange(locked);
        }
    }
}
