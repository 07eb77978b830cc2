package com.wellera.exoplayer;

import android.content.res.Configuration;

import com.wellera.activities.BaseActivity;

/**
 * Base of the screens that hold an ExoVideoView. Requests, handler messages and the status bar go
 * through BaseActivity's own hooks (onJsonResponse, sendErrorMessage, onNetworkError,
 * handleOtherMessage on handler, setStatusBar, logTag); this class looks after the player: it is
 * paused with the screen and released with it.
 */
public abstract class BaseVideoActivity extends BaseActivity {

    public abstract ExoVideoView getVideoView();

    /**
     * Called when the screen has turned back to portrait.
     */
    public void restorePortrait() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            restorePortrait();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getVideoView() != null) {
            getVideoView().pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getVideoView() != null) {
            getVideoView().release();
        }
    }
}
