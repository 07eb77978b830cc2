/*
 * Adapts the shared controller to a downloaded recording played by the VODPlayer given to
 * setPlayer. The play button and the end of a seek-bar drag go to that player and are ignored
 * until it is set. Fullscreen and lock changes from the base class go to the two listeners, each
 * skipped while null. currentTimeView and totalTimeView are the base class's position and duration
 * views under public names.
 */
package com.wellera.zhanshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gensee.media.VODPlayer;

/**
 * Controller of a downloaded Gensee recording: play/pause, seek (milliseconds), lock and fullscreen.
 */
public class ZhanshiOfflineMediaController extends BaseMediaController {

    public interface OnZhanshiLockChangeListener {
        void onZhanshiLockChange(boolean isLock);
    }

    public interface OnZhanshiScaleChangeListener {
        /**
         * @param fullscreen true when the player fills the screen
         * @param landscape  true when the screen is turned for it (the fullscreen always turns it)
         */
        void onScaleChange(boolean fullscreen, boolean landscape);
    }

    public int currentPosition;
    public TextView currentTimeView;
    public TextView totalTimeView;

    private VODPlayer player;
    private OnZhanshiLockChangeListener lockListener;
    private OnZhanshiScaleChangeListener scaleListener;

    public ZhanshiOfflineMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentTimeView = positionView;
        totalTimeView = durationView;
    }

    public void setPlayer(VODPlayer player) {
        this.player = player;
    }

    public void setOnLockChangeListener(OnZhanshiLockChangeListener listener) {
        lockListener = listener;
    }

    public void setOnScaleChangeListener(OnZhanshiScaleChangeListener listener) {
        scaleListener = listener;
    }

    @Override
    protected void togglePlay() {
        // With no player set, the tap does nothing.
        if (player == null) {
            return;
        }
        // playState 0 means playing, so a tap pauses; otherwise it resumes.
        if (playState == 0) {
            player.pause();
        } else {
            player.resume();
        }
    }

    @Override
    protected void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        if (scaleListener != null) {
            // Fullscreen here always turns the screen to landscape, so both arguments carry the
            // same value.
            scaleListener.onScaleChange(fullscreen, fullscreen);
        }
    }

    @Override
    protected void onLockChanged(boolean locked) {
        if (lockListener != null) {
            lockListener.onZhanshiLockChange(locked);
        }
    }
}
