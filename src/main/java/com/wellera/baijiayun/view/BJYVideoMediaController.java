/*
 * Adapts BaseMediaController to a Baijiayun video with a cover overlay that is made visible at
 * construction. It relays play, pause and seek to the IBJYVideoPlayer, and fullscreen and lock
 * changes to its listeners. The play button follows the player's started and paused statuses, and
 * updatePlayState lets the host set it when playback ends. The public view fields alias base-class
 * views so that the host can show or hide them directly.
 */
package com.wellera.baijiayun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.wellera.zhanshi.view.BaseMediaController;

/**
 * Controller of a Baijiayun video: play/pause and seek (seconds) on the player, cover overlay,
 * lock and fullscreen.
 */
public class BJYVideoMediaController extends BaseMediaController {

    public interface OnLockChangeListener {
        void onLockChange(boolean isLock);
    }

    public interface OnScaleChangeListener {
        void onScaleChange(boolean isFullscreen);
    }

    public int currentPosition;
    public TextView currentTimeText;
    public TextView totalTimeText;
    /** When true, the video stops at its first frame once prepared. */
    public boolean pauseWhenPrepared = false;
    public View overlayView;
    public View hintView;
    public View controlLayout;

    private IBJYVideoPlayer player;
    private OnLockChangeListener lockListener;
    private OnScaleChangeListener scaleListener;

    public BJYVideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Exposes the base class's time views, overlay, hint text and bottom bar under the names
        // the host uses.
        currentTimeText = positionView;
        totalTimeText = durationView;
        overlayView = overlay;
        hintView = hintTextView;
        controlLayout = bottomBar;
        overlayView.setVisibility(VISIBLE);
    }

    /**
     * Only the started and paused statuses move the button; the end of playback is left to
     * updatePlayState.
     */
    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
        player.addOnPlayerStatusChangeListener(status -> {
            if (status == PlayerStatus.STATE_STARTED) {
                setPlaying(true);
            } else if (status == PlayerStatus.STATE_PAUSED) {
                setPlaying(false);
            }
        });
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleListener = listener;
    }

    public void setDownbtnvisibility(int visibility) {
        downloadButton.setVisibility(visibility);
    }

    /** @param state 0 when the video has ended: the button offers to play it again */
    public void updatePlayState(int state) {
        setPlaying(state != 0);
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
