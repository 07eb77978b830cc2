/*
 * Draws and runs the player controls that subclasses share, inflating one layout and wiring its
 * buttons in the constructor. Taps on the play button and the end of a seek-bar drag go to the
 * abstract togglePlay and seekTo. Fullscreen, lock and view-switch changes first update local
 * state and then call the onFullscreenChanged, onLockChanged and onSwitchViews hooks, which do
 * nothing here. Bar visibility runs through setControlsVisible, which schedules the hideBars
 * runnable only while playState is 0, so setPlaying must be called as playback starts and stops
 * for auto-hide to follow it.
 */
package com.wellera.zhanshi.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellera.R;

/**
 * The parts the player controllers share: title and action bar, play button, seek bar and times,
 * loading and tip views, lock, and fullscreen (the screen turns to landscape and the parent layout
 * fills it). Tapping the controller shows or hides the bars; while playing they hide after 5 s.
 */
public abstract class BaseMediaController extends FrameLayout {
    /**
     * Time the bars stay up after being shown while playing, before hideBars hides them.
     */
    private static final long HIDE_DELAY_MS = 5000L;

    public ImageView playButton;
    public SeekBar seekBar;
    public ProgressBar loadingView;
    /** 0 playing, 1 paused */
    public int playState = 1;
    public int duration;

    protected TextView titleView;
    protected TextView positionView;
    protected TextView durationView;
    protected View tipLayout;
    protected TextView tipView;
    protected TextView subTipView;
    protected TextView hintTextView;
    protected ImageView coverImage;
    protected View overlay;
    protected View topBar;
    protected View bottomBar;
    protected LinearLayout topActions;
    protected ImageView lockButton;
    protected ImageView fullscreenButton;
    protected ImageView shareButton;
    protected ImageView downloadButton;
    protected ImageView switchButton;

    protected boolean fullscreen;
    protected boolean locked;
    /** true while the PPT is in the large window and the video in the small one */
    protected boolean pptLarge = true;
    /**
     * Set by setParentLayout; while null, fullscreen only changes orientation and window flags.
     */
    private View parentLayout;
    /**
     * Height saved on the last entry into fullscreen and written back on leaving it; 0 until the
     * first entry.
     */
    private int portraitHeight;
    /**
     * A single instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private final Runnable hideBars = () -> setControlsVisible(false);

    public BaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_media_controller, this);
        coverImage = findViewById(R.id.mc_cover);
        overlay = findViewById(R.id.mc_overlay);
        loadingView = findViewById(R.id.mc_loading);
        tipLayout = findViewById(R.id.mc_tip_layout);
        tipView = findViewById(R.id.mc_tip);
        subTipView = findViewById(R.id.mc_sub_tip);
        hintTextView = findViewById(R.id.mc_hint);
        lockButton = findViewById(R.id.mc_lock);
        topBar = findViewById(R.id.mc_top);
        titleView = findViewById(R.id.mc_title);
        topActions = findViewById(R.id.mc_top_actions);
        switchButton = findViewById(R.id.mc_switch);
        downloadButton = findViewById(R.id.mc_download);
        shareButton = findViewById(R.id.mc_share);
        bottomBar = findViewById(R.id.mc_bottom);
        playButton = findViewById(R.id.mc_play);
        positionView = findViewById(R.id.mc_position);
        seekBar = findViewById(R.id.mc_seek);
        durationView = findViewById(R.id.mc_duration);
        fullscreenButton = findViewById(R.id.mc_fullscreen);

        playButton.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when the drag ends, with the final progress, so dragging does not
                // issue a seek for every step.
                seekTo(bar.getProgress());
            }
        });
        fullscreenButton.setOnClickListener(v -> setFullscreen(!fullscreen));
        lockButton.setOnClickListener(v -> setLocked(!locked));
        // Flips pptLarge before telling the subclass, so onSwitchViews already receives the new
        // layout.
        switchButton.setOnClickListener(v -> {
            pptLarge = !pptLarge;
            onSwitchViews(pptLarge);
        });
        setOnClickListener(v -> {
            // While locked, a tap only toggles the lock button, so unlock stays reachable while
            // the bars stay hidden; otherwise the bars flip from the top bar's current visibility.
            if (locked) {
                lockButton.setVisibility(lockButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
            } else {
                setControlsVisible(topBar.getVisibility() != VISIBLE);
            }
        });
    }

    /** The play button's default action. */
    protected abstract void togglePlay();

    /** The seek bar's default action, with the bar's progress. */
    protected abstract void seekTo(int progress);

    protected void onFullscreenChanged(boolean fullscreen) {
    }

    protected void onLockChanged(boolean locked) {
    }

    protected void onSwitchViews(boolean pptLarge) {
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The layout that holds the player; it fills the screen in fullscreen. */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Orientation and window flags need an Activity; with another context only the layout,
        // icon and bars change.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (parentLayout != null) {
            ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
            if (fullscreen) {
                // Saves the portrait height before replacing it with MATCH_PARENT, so that leaving
                // fullscreen can restore it.
                portraitHeight = lp.height;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.height = portraitHeight;
            }
            parentLayout.setLayoutParams(lp);
        }
        fullscreenButton.setImageResource(fullscreen ? R.drawable.media_fullscreen_exit : R.drawable.media_fullscreen);
        // Leaving fullscreen drops the lock, so portrait mode starts unlocked with its bars shown.
        if (!fullscreen && locked) {
            setLocked(false);
        }
        // Shows the bars after the change, which also restarts the hide timer while playing.
        setControlsVisible(true);
        // The hook runs last, so subclasses see fullscreen, orientation and layout already
        // updated.
        onFullscreenChanged(fullscreen);
    }

    public void showControls() {
        setControlsVisible(true);
    }

    protected void setControlsVisible(boolean visible) {
        // Cancels any pending hide first, so each call restarts the 5 s count instead of stacking
        // hides, and a call while paused leaves no hide pending.
        removeCallbacks(hideBars);
        topBar.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        // The lock button appears only together with the bars and only in fullscreen.
        lockButton.setVisibility(visible && fullscreen ? VISIBLE : GONE);
        // Auto-hide is scheduled only while playing; when paused, the bars stay until tapped.
        if (visible && playState == 0) {
            postDelayed(hideBars, HIDE_DELAY_MS);
        }
    }

    protected void setLocked(boolean locked) {
        this.locked = locked;
        lockButton.setImageResource(locked ? R.drawable.media_lock : R.drawable.media_unlock);
        // Locking hides both bars directly; unlocking goes through setControlsVisible, so the bars
        // return and the hide timer restarts.
        if (locked) {
            topBar.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
        } else {
            setControlsVisible(true);
        }
        onLockChanged(locked);
    }

    /** Shows the play state on the button: playing shows pause, paused shows play. */
    protected void setPlaying(boolean playing) {
        // Reapplying the current bar visibility makes the hide timer follow the new state:
        // starting play schedules a hide if the bars are up, and pausing cancels it.
        playState = playing ? 0 : 1;
        playButton.setImageResource(playing ? R.drawable.zhanshi_icon_pause : R.mipmap.zhanshi_icon_play);
        setControlsVisible(topBar.getVisibility() == VISIBLE);
    }

    /** Seconds as HH:MM:SS. */
    public String formatTime(long seconds) {
        // Example: 3725 gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so 01:02:05; hours
        // do not wrap, so 90000 gives 25:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    protected boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as not on Wi-Fi.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide so it does not run against a detached view.
        removeCallbacks(hideBars);
        super.onDetachedFromWindow();
    }
}
