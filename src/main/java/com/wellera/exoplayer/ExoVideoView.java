/*
 * Turns an ExoPlayer PlayerView into a complete player widget with a title bar, gesture seeking,
 * volume and brightness control, a settings panel, and cover, loading, network, toast and
 * live-countdown layers over the video. The constructor builds a SimpleExoPlayer, inflates those
 * layers and binds their buttons to this object. playUrlString and playUri prepare a progressive
 * media source, then either play or show the cover's replay button. Player state callbacks then
 * switch the overlays and report to an optional ControlListener. Progress is saved per URL only
 * after setLandscapeOnly has loaded a history store, and release() must run to free the player,
 * handler callbacks and monitors.
 */
package com.wellera.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.VideoHistory;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PrefsHelper;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * Every callback (clicks, network changes from SpeedMonitor, sensor orientation, player events,
 * controller visibility) is delivered to this same instance. So all UI state lives in the fields
 * below, and each handler reads flags that the others set.
 */
public class ExoVideoView extends PlayerView implements View.OnClickListener, SpeedMonitor.SpeedListener,
        ExoVideoTypes.OrientationListener, Player.EventListener, PlayerControlView.VisibilityListener {

    public enum ScaleMode {DEFAULT, FILL, CENTER}

    public enum PlaybackState {IDLE, BUFFERING, PLAYING, PAUSE, ENDED}

    /**
     * Message code for the handler below: any message with it hides the toast at once. showToast
     * sends it delayed to auto-hide, and other paths send it immediately to dismiss a toast.
     */
    private static final int TOAST_DELAY = 4;
    private final String logTag = getClass().getSimpleName();
    public enum GestureAction {None, Volume, Brightness, SeekToForwardOrBackward}

    public enum PanelType {VIDEO_SETTING, DEFINITION, SPEED}

    private Context context;
    private Uri videoUri;

    private Activity activity;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private GestureDetector gestureDetector;
    private ExoVideoTypes orientationHelper;

    private Formatter timeFormatter;
    private StringBuilder timeBuilder;
    private SpeedMonitor speedMonitor;
    private WindowManager.LayoutParams windowParams;
    private AudioManager audioManager;

    private View topStatusBar;
    private View topContainer;
    private View bottomContainer;
    private View backButton;
    private ImageView downloadButton;
    private View shareButton;
    private View moreButton;
    private View fullscreenButton;
    private View lockButton;
    private TextView titleText;
    private TextView definitionText;
    private TextView speedText;

    private View loadingView;
    private View loadingStatusBar;
    private TextView loadingSpeedText;
    private View loadingBackButton;

    private View toastView;
    private ImageView toastIcon;
    private TextView toastText;

    private View gestureView;
    private View gestureTextContainer;
    private AppCompatSeekBar gestureSeekBar;
    private ImageView gestureIcon;
    private TextView gestureCurrentTime;
    private TextView gestureDuration;
    private View netView, netStatusBar;
    private View netPlayButton, netBackButton;
    private View moreView;
    private View coverView;
    private View coverReplayButton, coverBackButton;
    private NetworkImageView coverImage;
    private View liveBottomControls, liveCountdownView;
    private View bottomControls;
    private View liveReplayTip, liveBackButton, liveFullscreenButton;
    private View liveCountdownContainer;
    private TextView liveStartTip, liveDayText, liveHourText, liveMinuteText, liveSecondsText;
    private TextView liveDefinitionText;
    private View speedContainer, frameRatioContainer;
    private View speed05View, speed075View, speed1View, speed125View, speed15View, speed175View, speed2View;
    private View frameDefaultView, frameFillView, frameCenterCropView;
    private View definitionContainer;
    private View definitionOriginalView, definitionFhdView, definitionHdView,
            definitionSdView, definitionNormalView;

    /**
     * Default text for the end-of-video toast. showToast colours and enlarges only text that
     * contains this exact default string, so a message set through setEndedMessage without it is
     * drawn in plain white.
     */
    private CharSequence endedMessage = "视频已播放完成，点击重新播放";

    private View currentSpeedView, currentFrameView, currentDefinitionView;
    private ControlListener controlListener;

    /**
     * liveMode is set by setLandscapeOnly and hides download and definition controls and selects
     * the history store. isLive is set by setLiveMode and swaps in the live bottom bar.
     * countdownPending stays true until the first setLiveCountDownTxt call has set up the
     * countdown overlay.
     */
    private boolean locked = false, fullscreenDisabled = false, controllerEnabled = true,
            seeking = false, networkAvailable = false, coverSet = false, liveMode = false,
            onWifi = false, lockAvailable = true, isLive = false, hdLabelMode = false,
            countdownPending = true;

    private float playbackSpeed = 1.0f;
    private int portraitHeight;
    /**
     * Definition step from 0 (original) to 4 (normal). Starting at 4 matches definitionNormalView
     * being the first selected panel entry, and any value other than 4 marks the definition label
     * as selected.
     */
    private int definitionIndex = 4;
    /**
     * Pending seek position built up while a horizontal drag is in progress. It is applied to the
     * player only when the finger lifts, in onTouchEvent.
     */
    private long seekTargetMs;
    /**
     * Volume as a percentage from 0 to 100, not in stream units. It is converted back to a stream
     * index each time it is written to the AudioManager.
     */
    private float currentVolume;
    private int maxVolume;
    private VideoHistory videoHistory;
    private GestureAction gestureAction = GestureAction.None;
    private PrefsHelper historyStore;
    private ScaleMode scaleMode = ScaleMode.DEFAULT;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the view. Its only job is to hide the toast when TOAST_DELAY arrives.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST_DELAY:
                    if (toastView != null) {
                        toastView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Refreshes the loading overlay's network speed text once a second. It reposts itself only
     * while the player is still buffering, so it stops by itself after the first run outside that
     * state. setLoadingVisibility also removes it explicitly.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (loadingSpeedText != null && speedMonitor != null) {
                loadingSpeedText.setText(speedMonitor.getSpeedText());
            }
            // keep refreshing the speed text while buffering
            if (getPlayState() == Player.STATE_BUFFERING) {
                uiHandler.postDelayed(this, 1000L);
            }
        }
    };
    private String channelNumber;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The context is cast to Activity, so the view can only be built inside an Activity. The
     * window attributes, status bar flags and requested orientation all come from that activity.
     */
    public ExoVideoView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);

        int loadingLayout = R.layout.exo_layout_play_load;
        int toastLayout = R.layout.exo_layout_play_toast;
        int networkLayout = R.layout.exo_layout_play_network;
        int gestureLayout = R.layout.exo_layout_play_gesture;

        // Layout attributes may swap in custom loading, toast, network and gesture layouts.
        // Without attributes, or when an attribute is absent, the built-in layouts are used.
        if (attributeSet != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.PlayerViewLayout, 0, 0);
            try {
                loadingLayout = typedArray.getResourceId(R.styleable.PlayerViewLayout_exo_loading_layout, R.layout.exo_layout_play_load);
                toastLayout = typedArray.getResourceId(R.styleable.PlayerViewLayout_exo_toast_layout, R.layout.exo_layout_play_toast);
                networkLayout = typedArray.getResourceId(R.styleable.PlayerViewLayout_exo_network_layout, R.layout.exo_layout_play_network);
                gestureLayout = typedArray.getResourceId(R.styleable.PlayerViewLayout_exo_gesture_layout, R.layout.exo_layout_play_gesture);
            } finally {
                // TypedArray must be recycled after use. Doing it in finally means it is recycled
                // even if a lookup throws.
                typedArray.recycle();
            }
        }

        this.context = context;
        this.activity = (Activity) context;
        this.player = new SimpleExoPlayer.Builder(context).build();
        this.dataSourceFactory = resolveDataSourceFactory(context);
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.orientationHelper = new ExoVideoTypes(context, this);
        this.orientationHelper.start();
        this.timeBuilder = new StringBuilder();
        this.timeFormatter = new Formatter(this.timeBuilder, Locale.getDefault());
        this.speedMonitor = new SpeedMonitor(context, this);
        this.windowParams = ((Activity) context).getWindow().getAttributes();
        // The system brightness setting, usually 0 to 255, is scaled to the window's 0 to 1 range.
        // For example 128 gives about 0.502. If the setting can't be read it becomes 0.
        this.windowParams.screenBrightness = (float) readScreenBrightness((Activity) context) / 255.0F;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (this.audioManager != null) {
            this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: stream volume 7 of a maximum of 15 gives 7 / 15 × 100 ≈ 46.7 percent, which
            // the volume gesture then adjusts.
            this.currentVolume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) this.maxVolume * 100.0F;
        }

        this.setPlayer(this.player);
        this.player.addListener(this);
        this.setControllerVisibilityListener(this);
        // Controller ids such as the status bar and the top and bottom containers are looked up on
        // the whole view tree, where PlayerView has already placed its controller layout.
        this.topStatusBar = this.findViewById(R.id.exo_status_bar);
        this.topStatusBar.setVisibility(GONE);
        this.topContainer = this.findViewById(R.id.exo_controller_top_container);
        this.bottomContainer = this.findViewById(R.id.exo_controller_bottom_container);
        this.bottomControls = this.findViewById(R.id.exo_bottom);
        this.liveBottomControls = this.findViewById(R.id.exo_bottom_live);
        this.titleText = this.findViewById(R.id.exo_title_text);
        this.loadingView = inflate(context, loadingLayout, (ViewGroup) null);
        this.loadingView.setClickable(true);
        this.loadingSpeedText = this.loadingView.findViewById(R.id.exo_loading_speed_text);

        View toastRoot = inflate(context, toastLayout, (ViewGroup) null);
        this.toastView = toastRoot.findViewById(R.id.exo_toast);
        this.toastIcon = toastRoot.findViewById(R.id.exo_toast_icon_20dp);
        this.toastText = toastRoot.findViewById(R.id.exo_toast_text);
        View gestureRoot = inflate(context, gestureLayout, (ViewGroup) null);
        this.gestureView = gestureRoot;
        this.gestureTextContainer = this.gestureView.findViewById(R.id.exo_gesture_txt_container);
        this.gestureSeekBar = this.gestureView.findViewById(R.id.exo_gesture_seek);
        this.gestureSeekBar.setEnabled(false);
        this.gestureSeekBar.setMax(100);
        this.gestureIcon = this.gestureView.findViewById(R.id.exo_gesture_icon);
        this.gestureCurrentTime = this.gestureView.findViewById(R.id.exo_gesture_text_curposition);
        this.gestureDuration = this.gestureView.findViewById(R.id.exo_gesture_text_duration);
        this.netView = inflate(context, networkLayout, (ViewGroup) null);
        this.netView.setClickable(true);

        this.moreView = inflate(context, R.layout.exo_layout_play_more, (ViewGroup) null);
        this.speedContainer = this.moreView.findViewById(R.id.exo_speed_container);
        this.frameRatioContainer = this.moreView.findViewById(R.id.exo_frame_ratio);
        this.definitionContainer = this.moreView.findViewById(R.id.exo_definition_container);
        this.coverView = inflate(context, R.layout.exo_layout_cover, (ViewGroup) null);
        this.coverView.setClickable(true);
        this.liveCountdownView = inflate(context, R.layout.exo_layout_live_countdown, (ViewGroup) null);
        this.liveCountdownView.setClickable(true);
        this.liveReplayTip = this.liveCountdownView.findViewById(R.id.live_replay_tip);
        this.liveStartTip = this.liveCountdownView.findViewById(R.id.live_start_tip);
        this.liveCountdownContainer = this.liveCountdownView.findViewById(R.id.live_countdown);
        this.liveDayText = this.liveCountdownView.findViewById(R.id.live_day);
        this.liveHourText = this.liveCountdownView.findViewById(R.id.live_hour);
        this.liveMinuteText = this.liveCountdownView.findViewById(R.id.live_minute);
        this.liveSecondsText = this.liveCountdownView.findViewById(R.id.live_seconds);
        // Each overlay is appended as the last child, so later ones draw above earlier ones. The
        // network panel ends up on top, then loading, countdown, cover, settings panel, gesture,
        // and the toast lowest.
        this.addView(toastRoot, this.getChildCount());
        this.addView(gestureRoot, this.getChildCount());
        this.addView(this.moreView, this.getChildCount());
        this.addView(this.coverView, this.getChildCount());
        this.addView(this.liveCountdownView, this.getChildCount());
        this.addView(this.loadingView, this.getChildCount());
        this.addView(this.netView, this.getChildCount());
        // bindViews must run after every overlay has been inflated, because it searches inside
        // them. refreshLayout must run after bindViews, because it touches downloadButton and the
        // definition labels.
        this.bindViews();
        this.refreshLayout();
    }

    /**
     * Hides every overlay except the cover, then shows or hides the download button and the active
     * definition label by liveMode. It picks the live or normal label by isLive, then brings the
     * control bars back in.
     */
    private void refreshLayout() {
        this.toastView.setVisibility(GONE);
        this.gestureView.setVisibility(GONE);
        this.loadingView.setVisibility(GONE);
        this.netView.setVisibility(GONE);
        this.moreView.setVisibility(GONE);
        this.liveCountdownView.setVisibility(GONE);

        if (this.liveMode) {
            this.downloadButton.setVisibility(GONE);
            if (this.isLive) {
                this.liveDefinitionText.setVisibility(GONE);
            } else {
                this.definitionText.setVisibility(GONE);
            }
        } else {
            this.downloadButton.setVisibility(VISIBLE);
            if (this.isLive) {
                this.liveDefinitionText.setVisibility(VISIBLE);
            } else {
                this.definitionText.setVisibility(VISIBLE);
            }
        }
        this.showControls();
    }

    /**
     * In landscape the status bar is hidden too, through FLAG_FULLSCREEN. The containers are set
     * GONE and given slide-out animations, which start right away because the loaders set their
     * start time to now.
     */
    private void hideControls() {
        if (this.isLandscape()) {
            this.setStatusBarVisible(false);
        }

        this.topStatusBar.setVisibility(GONE);
        this.topContainer.setVisibility(GONE);
        this.bottomContainer.setVisibility(GONE);
        this.animateControls(false);
    }

    /**
     * The status bar is always restored. The in-layout status strip is shown only in landscape,
     * where the real status bar would otherwise overlap the controls.
     */
    private void showControls() {
        this.setStatusBarVisible(true);
        if (this.isLandscape()) {
            this.topStatusBar.setVisibility(VISIBLE);
        }

        this.topContainer.setVisibility(VISIBLE);
        this.bottomContainer.setVisibility(VISIBLE);
        this.animateControls(true);
    }

    /**
     * Top views slide from or to the top edge and the bottom container from or to the bottom edge.
     * The null checks make this a no-op before the containers exist.
     */
    private void animateControls(boolean show) {
        if (this.topContainer != null && this.bottomContainer != null && this.context != null) {
            if (show) {
                this.topStatusBar.setAnimation(this.loadInAnimation(this.context, true));
                this.topContainer.setAnimation(this.loadInAnimation(this.context, true));
                this.bottomContainer.setAnimation(this.loadInAnimation(this.context, false));
            } else {
                this.topStatusBar.setAnimation(this.loadOutAnimation(this.context, true));
                this.topContainer.setAnimation(this.loadOutAnimation(this.context, true));
                this.bottomContainer.setAnimation(this.loadOutAnimation(this.context, false));
            }
        }
    }

    /**
     * Each lookup tolerates a missing view, so a custom layout may leave any button out. Overlays
     * reuse the same ids (exo_back, exo_status_bar), so their lookups are scoped to the overlay
     * root to reach that overlay's own copy.
     */
    private void bindViews() {
        this.backButton = this.findViewById(R.id.exo_back);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }

        this.downloadButton = this.findViewById(R.id.exo_download);
        if (this.downloadButton != null) {
            this.downloadButton.setOnClickListener(this);
        }

        this.shareButton = this.findViewById(R.id.exo_share);
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(this);
        }

        this.moreButton = this.findViewById(R.id.exo_more);
        if (this.moreButton != null) {
            this.moreButton.setOnClickListener(this);
        }

        this.fullscreenButton = this.findViewById(R.id.exo_fullscreen);
        if (this.fullscreenButton != null) {
            this.fullscreenButton.setOnClickListener(this);
        }

        this.liveFullscreenButton = this.findViewById(R.id.exo_fullscreen_live);
        if (this.liveFullscreenButton != null) {
            this.liveFullscreenButton.setOnClickListener(this);
        }

        this.lockButton = this.findViewById(R.id.exo_lock);
        if (this.lockButton != null) {
            this.lockButton.setOnClickListener(this);
        }

        this.speedText = this.findViewById(R.id.exo_speed);
        if (this.speedText != null) {
            this.speedText.setOnClickListener(this);
        }

        this.definitionText = this.findViewById(R.id.exo_definition);
        if (this.definitionText != null) {
            this.definitionText.setOnClickListener(this);
        }

        this.liveDefinitionText = this.findViewById(R.id.exo_definition_live);
        if (this.liveDefinitionText != null) {
            this.liveDefinitionText.setOnClickListener(this);
        }

        if (this.loadingView != null) {
            this.loadingStatusBar = this.loadingView.findViewById(R.id.exo_status_bar);
            this.loadingBackButton = this.loadingView.findViewById(R.id.exo_back);
            if (this.loadingBackButton != null) {
                this.loadingBackButton.setOnClickListener(this);
            }
        }

        if (this.netView != null) {
            this.netStatusBar = this.netView.findViewById(R.id.exo_status_bar);
            this.netPlayButton = this.netView.findViewById(R.id.exo_btn_play);
            if (this.netPlayButton != null) {
                this.netPlayButton.setOnClickListener(this);
            }

            this.netBackButton = this.netView.findViewById(R.id.exo_back);
            if (this.netBackButton != null) {
                this.netBackButton.setOnClickListener(this);
            }
        }

        if (this.moreView != null) {
            this.frameDefaultView = this.moreView.findViewById(R.id.exo_frame_default);
            // The default frame entry starts as the selected one, which matches scaleMode starting
            // at DEFAULT, so setScaleMode can deselect it on the first change.
            this.currentFrameView = this.frameDefaultView;
            if (this.frameDefaultView != null) {
                this.currentFrameView.setSelected(true);
                this.frameDefaultView.setOnClickListener(this);
            }

            this.frameFillView = this.moreView.findViewById(R.id.exo_frame_fixXY);
            if (this.frameFillView != null) {
                this.frameFillView.setOnClickListener(this);
            }

            this.frameCenterCropView = this.moreView.findViewById(R.id.exo_frame_centerCrop);
            if (this.frameCenterCropView != null) {
                this.frameCenterCropView.setOnClickListener(this);
            }
        }

        if (this.coverView != null) {
            this.coverImage = this.coverView.findViewById(R.id.exo_video_cover);
            // In the cover layout the replay control carries the exo_toast id. Here it acts as the
            // replay button, not as the toast.
            this.coverReplayButton = this.coverView.findViewById(R.id.exo_toast);
            if (this.coverReplayButton != null) {
                this.coverReplayButton.setOnClickListener(this);
            }

            this.coverBackButton = this.coverView.findViewById(R.id.exo_back);
            if (this.coverBackButton != null) {
                this.coverBackButton.setOnClickListener(this);
            }
        }

        if (this.liveCountdownView != null) {
            this.liveBackButton = this.liveCountdownView.findViewById(R.id.exo_back);
            if (this.liveBackButton != null) {
                this.liveBackButton.setOnClickListener(this);
            }
        }
        this.bindSpeedViews();
        this.bindDefinitionViews();
    }

    /**
     * currentDefinitionView starts at the normal entry, in line with definitionIndex 4. Panel taps
     * map to indices 0 to 4 in onClick.
     */
    private void bindDefinitionViews() {
        Assertions.checkState(this.moreView != null);
        this.definitionOriginalView = this.moreView.findViewById(R.id.exo_definition_original_text);
        if (this.definitionOriginalView != null) {
            this.definitionOriginalView.setOnClickListener(this);
        }

        this.definitionFhdView = this.moreView.findViewById(R.id.exo_definition_fhd_text);
        if (this.definitionFhdView != null) {
            this.definitionFhdView.setOnClickListener(this);
        }

        this.definitionHdView = this.moreView.findViewById(R.id.exo_definition_hd_text);
        if (this.definitionHdView != null) {
            this.definitionHdView.setOnClickListener(this);
        }

        this.definitionSdView = this.moreView.findViewById(R.id.exo_definition_sd_text);
        if (this.definitionSdView != null) {
            this.definitionSdView.setOnClickListener(this);
        }

        this.definitionNormalView = this.moreView.findViewById(R.id.exo_definition_normal_text);
        this.currentDefinitionView = this.definitionNormalView;
        if (this.definitionNormalView != null) {
            this.definitionNormalView.setOnClickListener(this);
        }
    }

    /**
     * currentSpeedView starts at the 1x entry, in line with playbackSpeed 1.0. onClick maps each
     * entry to its fixed speed.
     */
    private void bindSpeedViews() {
        Assertions.checkState(this.moreView != null);
        this.speed05View = this.moreView.findViewById(R.id.exo_speed_0_5);
        if (this.speed05View != null) {
            this.speed05View.setOnClickListener(this);
        }

        this.speed075View = this.moreView.findViewById(R.id.exo_speed_0_75);
        if (this.speed075View != null) {
            this.speed075View.setOnClickListener(this);
        }

        this.speed1View = this.moreView.findViewById(R.id.exo_speed_1);
        this.currentSpeedView = this.speed1View;
        if (this.speed1View != null) {
            this.speed1View.setOnClickListener(this);
        }

        this.speed125View = this.moreView.findViewById(R.id.exo_speed_1_25);
        if (this.speed125View != null) {
            this.speed125View.setOnClickListener(this);
        }

        this.speed15View = this.moreView.findViewById(R.id.exo_speed_1_5);
        if (this.speed15View != null) {
            this.speed15View.setOnClickListener(this);
        }

        this.speed175View = this.moreView.findViewById(R.id.exo_speed_1_75);
        if (this.speed175View != null) {
            this.speed175View.setOnClickListener(this);
        }

        this.speed2View = this.moreView.findViewById(R.id.exo_speed_2);
        if (this.speed2View != null) {
            this.speed2View.setOnClickListener(this);
        }
    }

    /**
     * Sensor orientation callback. Portrait and reverse portrait return to portrait only when the
     * screen is not locked. Any other direction goes straight to setOrientation as landscape,
     * using the raw orientation constant. Nothing happens while fullscreen is disabled.
     */
    @Override
    public void onOrientationChanged(int orientation, ExoVideoTypes.ScreenOrientation direction) {
        LogUtils.log(this.logTag, "--onOrientationChanged ---- direction：" + direction);
        if (this.fullscreenDisabled) {
            return;
        }
        switch (direction) {
            case PORTRAIT:
            case REVERSE_PORTRAIT:
                if (!this.locked) {
                    this.switchOrientation(true);
                }
                break;
            default:
                this.setOrientation(orientation, false);
                break;
        }
    }

    /**
     * Hides the gesture overlay 50 ms later, and only when it is showing, so the last value stays
     * visible briefly after the finger lifts.
     */
    private void hideGestureDelayed() {
        if (this.gestureView != null && this.gestureView.getVisibility() == VISIBLE) {
            this.uiHandler.postDelayed(this::hideGestureView, 50L);
        }
    }

    private void hideGestureView() {
        this.gestureView.setVisibility(GONE);
    }

    /**
     * Used when entering landscape, where every overlay's back button is needed to leave
     * fullscreen.
     */
    private void showBackButtons() {
        this.backButton.setVisibility(VISIBLE);
        this.netBackButton.setVisibility(VISIBLE);
        this.loadingBackButton.setVisibility(VISIBLE);
        this.coverBackButton.setVisibility(VISIBLE);
    }

    /**
     * Clears lockAvailable so the portrait branch of setOrientation hides the buttons again after
     * landscape has shown them. Returns this for chaining.
     */
    public ExoVideoView hideBackButtons() {
        this.lockAvailable = false;
        this.backButton.setVisibility(GONE);
        this.netBackButton.setVisibility(GONE);
        this.loadingBackButton.setVisibility(GONE);
        this.coverBackButton.setVisibility(GONE);
        return this;
    }

    /**
     * With showTime, value is a position in milliseconds, shown next to the player duration.
     * Otherwise value is a 0 to 100 level on the seek bar, whose maximum the constructor sets to
     * 100. A visible toast is hidden first so the two don't overlap.
     */
    private void showGestureOverlay(int icon, long value, boolean showTime) {
        if (this.gestureView == null) {
            return;
        }
        if (this.isToastShowing()) {
            this.toastView.setVisibility(GONE);
        }

        Assertions.checkState(this.gestureTextContainer != null && this.gestureSeekBar != null && this.gestureIcon != null);
        this.gestureTextContainer.setVisibility(showTime ? VISIBLE : GONE);
        this.gestureSeekBar.setVisibility(showTime ? GONE : VISIBLE);

        if (showTime) {
            Assertions.checkState(this.gestureCurrentTime != null && this.gestureDuration != null);
            this.gestureCurrentTime.setVisibility(VISIBLE);
            this.gestureCurrentTime.setText(Util.getStringForTime(this.timeBuilder, this.timeFormatter, value));
            this.gestureDuration.setVisibility(VISIBLE);
            this.gestureDuration.setText(Util.getStringForTime(this.timeBuilder, this.timeFormatter, this.player.getDuration()));
        } else {
            this.gestureSeekBar.setProgress((int) value);
        }
        this.gestureIcon.setVisibility(VISIBLE);
        this.gestureIcon.setImageResource(icon);
        this.gestureView.setVisibility(VISIBLE);
    }

    /**
     * distanceX and distanceY are the GestureDetector scroll deltas (previous point minus current
     * point), so a drag to the right or upward gives a negative x or a positive y. Returns false
     * only when seeking is impossible: no player, or a duration that is unknown or not positive.
     */
    private boolean handleGestureScroll(float distanceX, float distanceY) {
        long currentPosition;
        float deltaY;
        float deltaScroll;
        switch (this.gestureAction) {
            case SeekToForwardOrBackward:
                if (this.player == null) {
                    return false;
                }
                deltaScroll = distanceX / (float) this.getWidth();
                long duration = this.player.getDuration();
                if (duration <= 0L) {
                    return false;
                }
                // While a drag is going on, the target keeps building on the pending seekTargetMs
                // instead of the player position, which doesn't move until the finger lifts.
                currentPosition = this.seeking ? this.seekTargetMs : this.player.getCurrentPosition();
                // The full view width equals the full duration. Example: width 1080, a drag 108 px
                // to the right gives distanceX -108, so deltaScroll is -0.1. With a 600000 ms
                // video, deltaMs is +60000, so 100000 becomes 160000.
                int deltaMs = (int) ((float) duration * deltaScroll * -1.0F);
                long target;
                // The target is clamped to at least 0. For videos longer than one second it is
                // also clamped to at most duration - 1000. Example: duration 600000, and a target
                // of 599800 becomes 599000.
                if (currentPosition + (long) deltaMs >= 0L) {
                    if (duration > 1000L) {
                        if (currentPosition + (long) deltaMs > duration - 1000L) {
                            target = duration - 1000L;
                        } else {
                            target = currentPosition + (long) deltaMs;
                        }
                    } else {
                        target = currentPosition + (long) deltaMs;
                    }
                } else {
                    target = 0L;
                }
                this.seeking = true;
                this.seekTargetMs = target;
                this.showGestureOverlay(deltaMs > 0 ? R.drawable.exo_icon_fastforward : R.drawable.exo_icon_rewind, target, true);
                break;
            case Volume:
                deltaY = distanceY / (float) this.getHeight();
                // Example: height 600, maxVolume 15, finger moves up 20 px. deltaY ≈ 0.0333, so
                // the change is 15 × 0.0333 × 100 × 0.4 = 20 percentage points, and the level is
                // then clamped to 0 to 100.
                deltaScroll = (float) this.maxVolume * deltaY * 100.0F * 0.4F;
                this.currentVolume = this.currentVolume + deltaScroll;
                if (this.currentVolume < 0.0F) {
                    this.currentVolume = 0.0F;
                } else if (this.currentVolume > 100.0F) {
                    this.currentVolume = 100.0F;
                }

                // The percentage goes back to a stream index by truncation. For example 66.7
                // percent of 15 gives index 10. Flag 0 means no system volume UI is shown.
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (this.currentVolume * (float) this.maxVolume / 100.0F), 0);
                this.showGestureOverlay(this.currentVolume == 0.0F ?
                        R.drawable.exo_ic_volume_mute : R.drawable.exo_ic_volume, (long) this.currentVolume, false);
                break;
            case Brightness:
                deltaY = distanceY / (float) this.getHeight();
                // Moving the full height changes brightness by 3.0, so 20 px of a 600 px view adds
                // 0.1. The floor of 0.01 keeps the window from being set fully dark. The overlay
                // shows brightness times 100 as its level.
                float brightness = this.windowParams.screenBrightness + deltaY * 3.0F;
                if (brightness < 0.01) {
                    brightness = 0.01F;
                } else if (brightness > 1.0F) {
                    brightness = 1.0F;
                }

                this.windowParams.screenBrightness = brightness;
                ((Activity) this.context).getWindow().setAttributes(this.windowParams);
                this.showGestureOverlay(R.drawable.exo_ic_sunny, (long) (brightness * 100.0F), false);
                break;
        }
        return true;
    }

    /**
     * Gestures are skipped entirely while locked. On up or cancel the pending seek is committed
     * once and gestureAction is reset, so the next drag picks its action again. The event always
     * reaches PlayerView, so taps still toggle the controller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector != null && !this.locked) {
            this.gestureDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                this.gestureAction = GestureAction.None;
                if (this.seeking) {
                    if (this.player != null) {
                        this.player.seekTo(this.seekTargetMs);
                    }
                    this.seeking = false;
                }
                this.hideGestureDelayed();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the first matching branch runs. Download, share, speed and the definition labels act
     * only while networkAvailable is true, and only onNetworkChange sets that flag.
     */
    @Override
    public void onClick(View view) {
        if (this.backButton == view || this.netBackButton == view ||
                this.loadingBackButton == view || this.liveBackButton == view ||
                this.coverBackButton == view) {
            Assertions.checkState(this.context != null);
            // In landscape, back first leaves fullscreen instead of closing the screen. When
            // fullscreen is disabled, or the screen is in portrait, it goes to the activity's back
            // handling.
            if (!this.fullscreenDisabled && this.isLandscape()) {
                this.toggleFullscreen();
            } else {
                ((Activity) this.context).onBackPressed();
            }
        } else if (this.downloadButton == view && this.networkAvailable) {
            if (this.controlListener != null) {
                this.controlListener.onDownloadRequested(this.onWifi);
            }
        } else if (this.shareButton == view && this.networkAvailable) {
            if (this.controlListener != null) {
                this.controlListener.onShareRequested();
            }
        } else if (this.moreButton == view) {
            this.setMorePanelVisibility(VISIBLE);
        } else if (fullscreenButton == view || liveFullscreenButton == view) {
            this.toggleFullscreen();
        } else if (this.lockButton == view) {
            this.toggleLock();
        } else if (this.speedText == view && this.networkAvailable) {
            this.setPanel(VISIBLE, PanelType.SPEED);
        } else if (this.speed05View == view) {
            this.setPlaybackSpeed(0.5F, true);
        } else if (this.speed075View == view) {
            this.setPlaybackSpeed(0.75F, true);
        } else if (this.speed1View == view) {
            this.setPlaybackSpeed(1.0F, true);
        } else if (this.speed125View == view) {
            this.setPlaybackSpeed(1.25F, true);
        } else if (this.speed15View == view) {
            this.setPlaybackSpeed(1.5F, true);
        } else if (this.speed175View == view) {
            this.setPlaybackSpeed(1.75F, true);
        } else if (this.speed2View == view) {
            this.setPlaybackSpeed(2.0F, true);
        } else if (this.definitionText == view || this.liveDefinitionText == view) {
            if (this.networkAvailable) {
                this.setPanel(VISIBLE, PanelType.DEFINITION);
            }
        } else if (this.definitionOriginalView == view) {
            this.setPlayingDefinition(0);
        } else if (this.definitionFhdView == view) {
            this.setPlayingDefinition(1);
        } else if (this.definitionHdView == view) {
            this.setPlayingDefinition(2);
        } else if (this.definitionSdView == view) {
            this.setPlayingDefinition(3);
        } else if (this.definitionNormalView == view) {
            this.setPlayingDefinition(4);
        } else if (this.netPlayButton == view) {
            this.setNetworkPanelVisibility(GONE);
            this.play();
        } else if (this.frameDefaultView == view) {
            this.setScaleMode(ScaleMode.DEFAULT);
            this.showTimedToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为默认", 1500L);
        } else if (this.frameFillView == view) {
            this.showTimedToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为满屏", 1500L);
            this.setScaleMode(ScaleMode.FILL);
        } else if (this.frameCenterCropView == view) {
            this.showTimedToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为拉伸", 1500L);
            this.setScaleMode(ScaleMode.CENTER);
        } else if (this.coverReplayButton == view) {
            if (this.controlListener != null) {
                this.controlListener.onRetryRequested();
            }
            this.play();
        }
    }

    /**
     * Called when PlayerView shows or hides its controller. In unlocked landscape the system
     * status bar follows the controller. Any change also closes an open settings panel.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (!this.locked && this.isLandscape()) {
            if (visibility == VISIBLE) {
                this.setStatusBarVisible(true);
            } else {
                this.setStatusBarVisible(false);
            }
        }
        if (this.moreView.getVisibility() == VISIBLE) {
            this.setMorePanelVisibility(GONE);
        }
    }

    /**
     * A type of -1 is treated as no connection. When connected, a visible toast is dismissed.
     * Wi-Fi hides the data-usage panel and any other type shows it. Both calls also re-check
     * playback through setNetworkPanelVisibility.
     */
    @Override
    public void onNetworkChange(int networkType) {
        LogUtils.log(this.logTag, "onNetworkChange-- networkType：" + networkType);
        if (networkType != -1 && this.uiHandler != null) {
            this.networkAvailable = true;
            if (this.isToastShowing()) {
                this.uiHandler.obtainMessage(TOAST_DELAY).sendToTarget();
            }
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                this.onWifi = true;
                this.setNetworkPanelVisibility(GONE);
            } else {
                this.onWifi = false;
                this.setNetworkPanelVisibility(VISIBLE);
            }
        } else {
            this.networkAvailable = false;
        }
    }

    /**
     * Returns playWhenReady, which is also true while buffering. It tells whether playback was
     * requested, not whether frames are currently advancing.
     */
    private boolean getIsPlaying() {
        Assertions.checkState(this.player != null);
        return this.player.getPlayWhenReady();
    }

    public boolean getPlayWhenReady() {
        return this.getIsPlaying();
    }

    public int getPlayState() {
        Assertions.checkState(this.player != null);
        return this.player.getPlaybackState();
    }

    /**
     * While the network panel is visible, a request to play is cancelled at once without a toast.
     * Playback is therefore held until the panel's play button hides it.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        if (playWhenReady && this.netView != null && this.netView.getVisibility() == VISIBLE) {
            this.pausePlayback(false);
        }

        switch (state) {
            case Player.STATE_BUFFERING:
                this.setLoadingVisibility(VISIBLE);
                if (this.controlListener != null) {
                    this.controlListener.onPlaybackStateChanged(PlaybackState.BUFFERING);
                }
                break;
            case Player.STATE_ENDED:
                // Saving at the end records progress -1 under the rules in saveHistory, because
                // the position is within five seconds of the duration.
                this.saveHistory();
                this.showEndedState();
                if (this.controlListener != null) {
                    this.controlListener.onPlaybackStateChanged(PlaybackState.ENDED);
                }
                break;
            case Player.STATE_IDLE:
                // IDLE disables the controller flag, which also hides the gesture overlay and
                // blocks scroll gestures until READY turns it back on.
                this.setControllerEnabled(false);
                if (this.controlListener != null) {
                    this.controlListener.onPlaybackStateChanged(PlaybackState.IDLE);
                }
                break;
            case Player.STATE_READY:
                if (!this.controllerEnabled) {
                    this.setControllerEnabled(true);
                }

                this.setLoadingVisibility(GONE);
                if (this.uiHandler != null && playWhenReady && this.isToastShowing()) {
                    this.uiHandler.obtainMessage(TOAST_DELAY).sendToTarget();
                }

                // The cover is removed only when playback actually runs, so a prepared but paused
                // video keeps showing its cover image.
                if (playWhenReady) {
                    this.setCoverVisibility(GONE);
                    this.uiHandler.obtainMessage(TOAST_DELAY).sendToTarget();
                    if (this.controlListener != null) {
                        this.controlListener.onPlaybackStateChanged(PlaybackState.PLAYING);
                    }
                } else {
                    if (this.controlListener != null) {
                        this.controlListener.onPlaybackStateChanged(PlaybackState.PAUSE);
                    }
                }
        }
    }

    /**
     * The exception's type code is passed straight to showError. So it shares that method's code
     * space with the 3 and 4 that playUrlString and playUri pass for empty input.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        this.setLoadingVisibility(GONE);
        this.hideGestureDelayed();
        this.showError(error.type);
    }

    /**
     * Tells the listener the controls are shown and schedules a hidden notification 3000 ms later.
     * The scheduled task reads controlListener when it runs. release() removes it along with the
     * other handler callbacks.
     */
    public void play() {
        if (this.player != null) {
            if (controlListener != null) {
                controlListener.onControlsShown();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlListener.onControlsVisibilityChanged(false);
                    }
                },3000);
            }
            this.player.setPlayWhenReady(true);
        }
    }

    @Override
    public void showController() {
        super.showController();
    }

    /**
     * Despite its name, this restarts rather than toggles. After the end it seeks to the default
     * position. In any other state it calls retry(), which re-prepares the player after an error
     * or idle state. Replay, retry and the idle network path use it.
     */
    private void togglePlayPause() {
        if (player != null) {
            if (controlListener != null) {
                controlListener.onControlsShown();
                controlListener.onControlsVisibilityChanged(true);
            }

            if (this.getPlayState() == Player.STATE_ENDED) {
                this.player.seekToDefaultPosition();
            } else {
                this.player.retry();
            }
        }
    }

    public void pause() {
        this.pausePlayback(true);
    }

    /**
     * History is saved before pausing so the stored position matches where playback stopped. With
     * true, the persistent paused toast is shown and the controller hidden. With false, playback
     * pauses silently.
     */
    public void pausePlayback(boolean alsoHideGestures) {
        if (this.player != null) {
            this.saveHistory();
            this.player.setPlayWhenReady(false);
            if (alsoHideGestures) {
                this.showPausedState(true);
            }
        }
    }

    /**
     * Passes false as the last argument, which playUri takes as shouldPlay. So playUrlAt and
     * playUrl prepare the video and show the cover's replay button without starting playback.
     */
    public void playUrlAt(String url, Long startPosition, CharSequence title) {
        this.playUrlString(url, title, startPosition, false);
    }

    public void playUrl(String url, CharSequence title) {
        this.playUrlAt(url, null, title);
    }

    public void stopSpeedMonitor() {
        if (this.speedMonitor != null) {
            this.speedMonitor.stop();
        }
    }

    public void stopOrientationListener() {
        if (this.orientationHelper != null) {
            this.orientationHelper.stop();
        }
    }

    /**
     * Passes true, so this overload and playUrlWithStart start playback right away after
     * preparing.
     */
    public void playUrlPaused(String url, CharSequence title) {
        this.playUrlString(url, title, null, true);
    }

    public void playUrlWithStart(String url, CharSequence title, Long startPosition) {
        this.playUrlString(url, title, startPosition, true);
    }

    /**
     * A null URI shows error 4 and returns. Otherwise any toast is dismissed, and the cover is
     * shown only if setCoverUrl supplied an image. The source is prepared, then seeked when
     * startMs is greater than 0.
     */
    public void playUri(Uri uri, CharSequence title, Long startMs, boolean shouldPlay) {
        if (this.player != null && this.uiHandler != null) {
            if (uri == null) {
                this.showError(4);
                return;
            }

            this.uiHandler.obtainMessage(TOAST_DELAY).sendToTarget();
            this.setCoverVisibility(this.coverSet ? VISIBLE : GONE);
            this.videoUri = uri;
            this.setTitle(title);
            this.player.prepare((new ProgressiveMediaSource.Factory(this.getDataSourceFactory())).createMediaSource(MediaItem.fromUri(uri)));
            if (startMs != null && startMs > 0L) {
                this.player.seekTo(startMs);
            }

            if (shouldPlay) {
                // With liveMode on, the position stored for this URI string replaces any startMs
                // seek just made. When no record is stored, getHistory returns a fresh
                // VideoHistory.
                if (this.liveMode) {
                    this.player.seekTo(this.getHistory(uri.toString()).getProgress());
                }
                this.play();
            } else {
                this.showReplayButton();
            }
        }
    }

    /**
     * An empty URL shows error 3. The URL is percent-decoded before parsing, and a decoding
     * failure is logged, after which the undecoded URL is used.
     */
    public void playUrlString(String url, CharSequence title, Long startPosition, boolean prepareOnly) {
        if (this.dataSourceFactory != null && this.player != null) {
            if (TextUtils.isEmpty(url)) {
                this.showError(3);
                return;
            }

            try {
                // URLDecoder turns + into a space, so literal plus signs are escaped first. For
                // example "a+b%20c" decodes to "a+b c" instead of "a b c".
                url = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException exception) {
                LogUtils.e("VolleyHttp", "------- 视频链接URL解码错误 --- VideoView.java：" + exception.getStackTrace()[0].getLineNumber());
                exception.printStackTrace();
            }

            this.playUri(Uri.parse(url), title, startPosition, prepareOnly);
        }
    }

    /**
     * History is saved first because it needs the live player position. Removing all handler
     * callbacks and messages also cancels the speed refresher, the delayed controls notification
     * and any toast timer. A released player can't be reused, so the view needs a new instance
     * after this.
     */
    public void release() {
        this.saveHistory();
        if (this.player != null) {
            this.player.release();
        }

        this.uiHandler.removeCallbacksAndMessages(null);
        this.stopSpeedMonitor();
        this.stopOrientationListener();
    }

    /**
     * Same as pause(): saves history, pauses and shows the paused toast.
     */
    public void pauseQuietly() {
        this.pause();
    }

    // ---- 全屏模式 ----

    private void toggleFullscreen() {
        // Landscape goes to portrait and portrait goes to landscape, judged by the current
        // resource configuration.
        this.switchOrientation(this.isLandscape());
    }

    /**
     * When fullscreen is disabled, the fullscreen button for the current mode (live or normal) is
     * hidden here. The request then goes on as a fixed portrait or landscape orientation.
     */
    private void switchOrientation(boolean toPortrait) {
        Assertions.checkState(this.fullscreenButton != null && this.liveFullscreenButton != null);

        if (this.isLive) {
            if (this.fullscreenDisabled && this.liveFullscreenButton.getVisibility() == VISIBLE) {
                this.liveFullscreenButton.setVisibility(GONE);
            }
        } else {
            if (this.fullscreenDisabled && this.fullscreenButton.getVisibility() == VISIBLE) {
                this.fullscreenButton.setVisibility(GONE);
            }
        }

        this.setOrientation(toPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, toPortrait);
    }

    public void setChannelNumber(String number) {
        this.channelNumber = number;
    }

    /**
     * The flag is inverted: true asks for landscape and false for portrait.
     */
    public ExoVideoView setFullscreen(boolean fullscreen) {
        this.switchOrientation(!fullscreen);
        return this;
    }

    private void setOrientation(int screenOrientation, boolean isPortrait) {
        Assertions.checkState(this.lockButton != null
                && this.fullscreenButton != null
                && this.activity != null
                && this.topStatusBar != null
                && this.liveFullscreenButton != null);

        // The embedded height is captured once, on the first call that finds portraitHeight not
        // positive, so returning to portrait restores it. Landscape stretches the view to
        // MATCH_PARENT in both directions.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (this.portraitHeight <= 0) {
            this.portraitHeight = layoutParams.height;
        }

        this.loadingStatusBar.setVisibility(isPortrait ? GONE : VISIBLE);
        if (!isPortrait) {
            this.showBackButtons();
            this.lockButton.setVisibility(VISIBLE);
            if (isLive) {
                this.liveFullscreenButton.setSelected(true);
            } else {
                this.fullscreenButton.setSelected(true);
            }
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.setLayoutParams(layoutParams);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.enableImmersiveMode();
            this.activity.setRequestedOrientation(screenOrientation);
            this.topStatusBar.setVisibility(VISIBLE);
            if (this.controlListener != null) {
                this.controlListener.onOrientationChanged(ExoVideoTypes.ScreenOrientation.LANDSCAPE);
            }
        } else {
            // Back buttons shown for landscape are hidden again if a caller had hidden them
            // through hideBackButtons, which cleared lockAvailable.
            if (!this.lockAvailable) {
                this.hideBackButtons();
            }
            this.lockButton.setVisibility(GONE);
            if (isLive) {
                this.liveFullscreenButton.setSelected(false);
            } else {
                this.fullscreenButton.setSelected(false);
            }
            layoutParams.height = this.portraitHeight;
            this.setLayoutParams(layoutParams);
            View decor = this.activity.getWindow().getDecorView();
            decor.setOnSystemUiVisibilityChangeListener(null);
            // Only the immersive and hide-navigation bits are cleared, with AND NOT, so other
            // system UI flags on the decor view are kept. The listener is removed first so
            // onSystemUiChanged doesn't put them back.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE));
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.setStatusBarVisible(true);
            this.activity.setRequestedOrientation(screenOrientation);
            this.topStatusBar.setVisibility(GONE);
            if (this.controlListener != null) {
                this.controlListener.onOrientationChanged(ExoVideoTypes.ScreenOrientation.PORTRAIT);
            }
        }
    }

    /**
     * Hides the navigation bar and installs a listener that puts the immersive flags back on every
     * system UI change, for example after the user swipes the bars in.
     */
    private void enableImmersiveMode() {
        this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiChanged);
    }

    private void onSystemUiChanged(int visibility) {
        // IMMERSIVE_STICKY exists only from KitKat (API 19). On older releases LOW_PROFILE dims
        // the bars instead.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE;
        this.activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Locking clears the controller flag and hides the bars. While locked, onTouchEvent ignores
     * gestures and onOrientationChanged won't return to portrait. Unlocking reverses each step.
     */
    public void toggleLock() {
        if (this.lockButton != null) {
            if (this.locked) {
                this.setControllerEnabled(true);
                this.lockButton.setSelected(false);
                this.locked = false;
                this.showControls();
            } else {
                this.setControllerEnabled(false);
                this.lockButton.setSelected(true);
                this.locked = true;
                this.hideControls();
            }
        }
    }

    /**
     * Changes only the flag, not the controller state or the lock button's selection, and only
     * when a lock button exists.
     */
    public void setIsLock(boolean isLockMode) {
        if (this.lockButton != null) {
            this.locked = isLockMode;
        }
    }

    public boolean getIsLock() {
        return this.locked;
    }

    // ---- 视图可见性 ----

    private void setCoverVisibility(int visibility) {
        if (this.coverView != null) {
            this.coverView.setVisibility(visibility);
        }
    }

    /**
     * Apart from setting visibility, this always acts on playback. An idle player is restarted
     * through togglePlayPause, and a ready, playing one is paused with the paused toast. The
     * status strip is shown only in landscape.
     */
    private void setNetworkPanelVisibility(int visibility) {
        if (this.netView != null && this.netStatusBar != null) {
            this.netView.setVisibility(visibility);
            this.netStatusBar.setVisibility(this.isLandscape() ? VISIBLE : GONE);
            if (this.getPlayState() == Player.STATE_IDLE) {
                this.togglePlayPause();
            } else if (this.getPlayState() == Player.STATE_READY && this.getIsPlaying()) {
                this.pause();
            }
        }
    }

    /**
     * Acts only on a real visibility change, so repeated BUFFERING callbacks don't stack extra
     * posts of progressUpdater. In liveMode the speed text is hidden and never refreshed.
     * Otherwise refreshing starts one second after showing and stops on hide.
     */
    private void setLoadingVisibility(int visibility) {
        Assertions.checkState(this.loadingView != null && this.uiHandler != null && this.loadingStatusBar != null);
        if (this.loadingView.getVisibility() != visibility) {
            this.loadingStatusBar.setVisibility(this.isLandscape() ? VISIBLE : GONE);
            this.loadingView.setVisibility(visibility);
            if (this.liveMode && this.loadingSpeedText != null) {
                this.uiHandler.removeCallbacks(this.progressUpdater);
                this.loadingSpeedText.setVisibility(GONE);
            } else {
                if (visibility == VISIBLE) {
                    this.uiHandler.postDelayed(this.progressUpdater, 1000L);
                } else {
                    this.uiHandler.removeCallbacks(this.progressUpdater);
                }
            }
        }
    }

    /**
     * Hiding the status bar here means adding FLAG_FULLSCREEN to the activity window, and showing
     * it means clearing that flag.
     */
    private void setStatusBarVisible(boolean visible) {
        Assertions.checkState(this.activity != null);
        if (visible) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setMorePanelVisibility(int visibility) {
        this.setPanel(visibility, PanelType.VIDEO_SETTING);
    }

    /**
     * When opening, all three sections are hidden and one is shown. VIDEO_SETTING falls to the
     * default label and shows the frame-ratio section. A switch matches labels by value whatever
     * their order, so DEFINITION still reaches its own case. Closing hides PlayerView's controller
     * and brings the custom bars back.
     */
    private void setPanel(int visibility, PanelType type) {
        Assertions.checkState(this.moreView != null && this.context != null && this.frameRatioContainer != null);
        if (visibility == VISIBLE) {
            this.frameRatioContainer.setVisibility(GONE);
            this.speedContainer.setVisibility(GONE);
            this.definitionContainer.setVisibility(GONE);
            switch (type) {
                case SPEED:
                    this.selectSpeedView();
                    this.speedContainer.setVisibility(VISIBLE);
                    break;
                default:
                    this.frameRatioContainer.setVisibility(VISIBLE);
                    break;
                case DEFINITION:
                    this.selectDefinitionView();
                    this.definitionContainer.setVisibility(VISIBLE);
                    break;
            }
            this.hideControls();
            this.moreView.setAnimation(AnimationUtils.makeInAnimation(this.context, false));
        } else {
            this.hideController();
            this.showControls();
            this.moreView.setAnimation(AnimationUtils.makeOutAnimation(this.context, true));
        }
        this.moreView.setVisibility(visibility);
    }

    /**
     * Deselects the old entry, recomputes it from definitionIndex, then selects the new one, so
     * the panel shows the current value each time it opens.
     */
    private void selectDefinitionView() {
        if (this.currentDefinitionView != null) {
            this.currentDefinitionView.setSelected(false);
            this.updateDefinitionView(this.definitionIndex);
            this.currentDefinitionView.setSelected(true);
        }
    }

    /**
     * The same pattern for speed: the selection is rebuilt from playbackSpeed on each opening,
     * which also covers changes made through the toast path of setPlaybackSpeed.
     */
    private void selectSpeedView() {
        if (this.currentSpeedView != null) {
            this.currentSpeedView.setSelected(false);
            this.updateSpeedSelection();
            this.currentSpeedView.setSelected(true);
        }
    }

    private void showReplayButton() {
        if (this.coverReplayButton != null) {
            this.coverReplayButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Live streams show the countdown layer with the replay tip and the digits hidden. Other
     * videos get a persistent end toast whose tap restarts playback through togglePlayPause. That
     * toast is skipped if the toast view, lock button or player is missing.
     */
    private void showEndedState() {
        if (this.isLive) {
            this.liveCountdownView.setVisibility(VISIBLE);
            this.liveCountdownContainer.setVisibility(GONE);
            this.liveStartTip.setVisibility(VISIBLE);
            this.liveStartTip.setText("当前直播将在");
            this.liveReplayTip.setVisibility(VISIBLE);
        } else {
            if (this.toastView != null && this.lockButton != null && this.player != null) {
                this.hideController();
                this.setLoadingVisibility(GONE);
                this.toastView.setVisibility(VISIBLE);
                this.showToast(R.drawable.exo_ic_replay, this.endedMessage, 0L,
                        view -> ExoVideoView.this.onReplayClick(view));
            }
        }
    }

    private void onReplayClick(View view) {
        this.togglePlayPause();
    }

    /**
     * The toast has no timeout (0), so it stays until playback resumes or another toast replaces
     * it. Tapping it calls play().
     */
    private void showPausedState(boolean hideController) {
        if (this.toastView != null && this.lockButton != null && this.player != null) {
            if (hideController) {
                this.hideController();
            }
            this.toastView.setVisibility(VISIBLE);
            this.showToast(R.drawable.exo_ic_play_20dip, "已暂停", 0L,
                    view -> ExoVideoView.this.onPlayClick(view));
        }
    }

    private void onPlayClick(View view) {
        this.play();
    }

    /**
     * Code 0 shows the network error text, 3 and 4 show the video-source text, and any other code
     * shows itself in a toast that retries on tap. None of these toasts time out. Only the last
     * one has a click action.
     */
    public void showError(int error) {
        this.hideController();
        if (error == 0) {
            this.showTimedToast(R.drawable.exo_ic_play_20dip, this.context.getText(R.string.network_error), 0L);
        } else if (error == 3 || error == 4) {
            this.showTimedToast(R.drawable.exo_ic_error, "视频源错误，请联系客服处理~", 0L);
        } else {
            this.showToastWithAction(R.drawable.exo_ic_error, "发生错误了~（错误码：" + error + "）点击重试", view -> ExoVideoView.this.onRetryClick(view));
        }
    }

    private void onRetryClick(View view) {
        this.togglePlayPause();
    }

    public void showToastWithAction(int source, CharSequence content, View.OnClickListener clickListener) {
        this.showToast(source, content, 0L, clickListener);
    }

    public void showTimedToast(int source, CharSequence content, long showTime) {
        this.showToast(source, content, showTime, null);
    }

    /**
     * An icon resource of 0 hides the icon. Any earlier pending hide is cancelled, so an old timer
     * can't close this new toast. A showTime of 0 or less keeps it up until a TOAST_DELAY message
     * hides it. The click listener is replaced on every call.
     */
    public void showToast(int source, CharSequence content, long showTime, View.OnClickListener clickListener) {
        if (this.toastView == null || this.toastIcon == null || this.toastText == null || this.uiHandler == null) {
            return;
        }

        this.toastView.setVisibility(VISIBLE);
        if (source == 0) {
            this.toastIcon.setVisibility(GONE);
        } else {
            this.toastIcon.setImageResource(source);
            this.toastIcon.setVisibility(VISIBLE);
        }

        SpannableString spannableString = new SpannableString(content);
        // When the text contains the default ended message, that prefix gets the theme colour and
        // 1.1× size. Any other text is drawn with the colour reset to white.
        if (content.toString().contains("视频已播放完成，点击重新播放")) {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.theme_bar_title)),
                    0, "视频已播放完成，点击重新播放".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.1F),
                    0, "视频已播放完成，点击重新播放".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            this.toastText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        }
        this.toastText.setText(spannableString);
        this.uiHandler.removeMessages(TOAST_DELAY);
        if (showTime > 0L) {
            this.uiHandler.sendEmptyMessageDelayed(TOAST_DELAY, showTime);
        }
        this.toastView.setOnClickListener(view -> dispatchToastClick(clickListener, view));
    }

    /**
     * Taps on a toast without an action do nothing. After an action runs, the toast is hidden at
     * once.
     */
    private void dispatchToastClick(View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
            this.uiHandler.obtainMessage(TOAST_DELAY).sendToTarget();
        }
    }

    /**
     * Judged from the current resource configuration, not from the orientation that was requested,
     * so it follows the actual screen.
     */
    public boolean isFullscreen() {
        return this.isLandscape();
    }

    // ---- 屏幕方向 ----

    private boolean isLandscape() {
        Assertions.checkState(this.context != null);
        return this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isToastShowing() {
        return this.toastView != null && this.toastView.getVisibility() == VISIBLE;
    }

    /**
     * Any failure, such as a missing setting, is printed and gives 0, which the constructor turns
     * into a window brightness of 0.
     */
    private int readScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();

        int brightness;
        try {
            brightness = Settings.System.getInt(contentResolver, "screen_brightness");
        } catch (Exception exception) {
            exception.printStackTrace();
            brightness = 0;
        }
        return brightness;
    }

    // ---- 动画 ----

    private Animation loadInAnimation(Context context, boolean fromTop) {
        Animation animation;
        if (fromTop) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }

        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    private Animation loadOutAnimation(Context context, boolean toTop) {
        Animation animation;
        if (toTop) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }

        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Reads the title view's text. saveHistory stores it as the history title.
     */
    public String getTitle() {
        return this.titleText.getText().toString();
    }

    /**
     * This getter and the two below return 0 when there is no player. Otherwise they return the
     * player's values in milliseconds.
     */
    public long getBufferedPosition() {
        return this.player != null ? this.player.getBufferedPosition() : 0L;
    }

    public long getDuration() {
        return this.player != null ? this.player.getDuration() : 0L;
    }

    public long getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : 0L;
    }

    /**
     * Returns the decoded URI of the last prepared video, or an empty string before anything has
     * been played.
     */
    public String getDownloadUrl() {
        return this.videoUri != null ? this.videoUri.toString() : "";
    }

    public SimpleExoPlayer getExoPlayer() {
        return this.player;
    }

    /**
     * Reuses the factory made during construction. A new DefaultDataSourceFactory with an app user
     * agent is built only when the field is still null, as it is inside the constructor.
     */
    public DataSource.Factory getDataSourceFactory() {
        return this.resolveDataSourceFactory(this.getContext());
    }

    private DataSource.Factory resolveDataSourceFactory(Context context) {
        return (this.dataSourceFactory == null) ?
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.wellera")) : dataSourceFactory;
    }

    public String getDefinition() {
        return this.definitionLabel(false);
    }

    /**
     * fullLabel gives the display name. Otherwise a short code is returned, which hdLabelMode
     * moves one step down for indices 1 to 3. For example index 2 gives "hd" normally and "sd" in
     * that mode. Index 4 and any value outside 0 to 3 map to the last entry.
     */
    public String definitionLabel(boolean fullLabel) {
        String result;
        switch (this.definitionIndex) {
            case 0:
                result = fullLabel ? "原画" : "od";
                break;
            case 1:
                if (fullLabel) {
                    result = "超清";
                } else if (this.hdLabelMode) {
                    result = "hd";
                } else {
                    result = "fhd";
                }
                break;
            case 2:
                if (fullLabel) {
                    result = "高清";
                } else if (this.hdLabelMode) {
                    result = "sd";
                } else {
                    result = "hd";
                }
                break;
            case 3:
                if (fullLabel) {
                    result = "标清";
                } else if (this.hdLabelMode) {
                    result = "bd";
                } else {
                    result = "sd";
                }
                break;
            default:
                result = fullLabel ? "普清" : "ld";
        }
        return result;
    }

    /**
     * Does nothing if the mode is unchanged. FILL stretches the video to the view, CENTER zooms to
     * fill while cropping, and DEFAULT fits inside it. The panel selection moves to the matching
     * entry.
     */
    public ExoVideoView setScaleMode(ScaleMode mode) {
        if (this.scaleMode != mode) {
            this.scaleMode = mode;
            this.currentFrameView.setSelected(false);
            switch (mode) {
                case FILL:
                    this.currentFrameView = this.frameFillView;
                    this.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case CENTER:
                    this.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    this.currentFrameView = this.frameCenterCropView;
                    break;
                case DEFAULT:
                default:
                    this.currentFrameView = this.frameDefaultView;
                    this.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
            this.currentFrameView.setSelected(true);
        }
        return this;
    }

    /**
     * This flag gates only the scroll gestures in GestureListener, not PlayerView's own
     * controller. Disabling it also hides the gesture overlay.
     */
    public ExoVideoView setControllerEnabled(boolean enabled) {
        if (this.controllerEnabled != enabled) {
            this.controllerEnabled = enabled;
            if (!this.controllerEnabled) {
                this.hideGestureDelayed();
            }
        }
        return this;
    }

    public ExoVideoView setHdLabelMode(boolean enabled) {
        if (this.hdLabelMode != enabled) {
            this.hdLabelMode = enabled;
        }
        return this;
    }

    /**
     * Any change of the flag runs the same steps: hdLabelMode takes the new value, download is
     * hidden, the countdown layer is hidden, and the live bottom bar replaces the normal one.
     */
    public ExoVideoView setLiveMode(boolean enabled) {
        if (this.isLive != enabled) {
            this.isLive = enabled;
            this.hdLabelMode = enabled;
            this.setDownloadVisible(false);
            this.liveCountdownView.setVisibility(GONE);
            this.bottomControls.setVisibility(GONE);
            this.liveBottomControls.setVisibility(VISIBLE);
        }
        return this;
    }

    @SuppressLint("SetTextI18n")
    public void setLiveCountDownTxt(long[] countdown) {
        if (this.countdownPending) {
            if (this.toastView.getVisibility() == VISIBLE) {
                this.uiHandler.obtainMessage(TOAST_DELAY).sendToTarget();
            }
            if (this.orientationHelper != null) {
                this.orientationHelper.stop();
            }
            this.hdLabelMode = true;
            this.liveCountdownView.setVisibility(VISIBLE);
            this.liveReplayTip.setVisibility(GONE);
            this.liveStartTip.setText("距直播开始还有");
            this.liveStartTip.setVisibility(VISIBLE);
            this.liveCountdownContainer.setVisibility(VISIBLE);
            this.liveBackButton.setVisibility(VISIBLE);
            this.countdownPending = false;
        }

        if (countdown != null && countdown.length == 4) {
            this.orientationHelper.stop();
            this.liveDayText.setText(countdown[0] + "天");
            this.liveHourText.setText(countdown[1] + "时");
            this.liveMinuteText.setText(countdown[2] + "分");
            this.liveSecondsText.setText(countdown[3] + "秒");
        } else {
            this.liveStartTip.setText("未获取时间");
            this.liveCountdownContainer.setVisibility(GONE);
        }
    }

    /**
     * Only hides the label, with INVISIBLE so its space is kept. Passing false leaves it as it is.
     */
    public void setDefinition(boolean forceHide) {
        if (this.definitionText != null && forceHide) {
            this.definitionText.setVisibility(INVISIBLE);
        }
    }

    public ExoVideoView showAllDefinitions() {
        this.definitionNormalView.setVisibility(VISIBLE);
        this.definitionSdView.setVisibility(VISIBLE);
        this.definitionHdView.setVisibility(VISIBLE);
        this.definitionFhdView.setVisibility(VISIBLE);
        this.definitionOriginalView.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Ignored when the index is unchanged or no listener is set, because the listener is what
     * receives the new index. The panel closes, playback pauses without a toast, loading is shown
     * and the label updates.
     */
    private void setPlayingDefinition(int index) {
        if (this.definitionIndex != index && this.controlListener != null) {
            this.setMorePanelVisibility(GONE);
            this.definitionIndex = index;
            this.controlListener.onDefinitionChanged(this.definitionIndex);
            this.pausePlayback(false);
            this.setLoadingVisibility(VISIBLE);
            this.updateDefinitionText();
        }
    }

    /**
     * Maps definition indices 0 to 3 to their panel entries. Any other value maps to the normal
     * entry, matching definitionLabel.
     */
    private void updateDefinitionView(int definitionIndex) {
        Assertions.checkState(this.definitionNormalView != null
                && this.definitionSdView != null
                && this.definitionHdView != null
                && this.definitionFhdView != null
                && this.definitionOriginalView != null);

        switch (definitionIndex) {
            case 0:
                this.currentDefinitionView = this.definitionOriginalView;
                break;
            case 1:
                this.currentDefinitionView = this.definitionFhdView;
                break;
            case 2:
                this.currentDefinitionView = this.definitionHdView;
                break;
            case 3:
                this.currentDefinitionView = this.definitionSdView;
                break;
            default:
                this.currentDefinitionView = this.definitionNormalView;
        }
    }

    /**
     * The label goes to the live or normal control, chosen by isLive, and is shown as selected for
     * every index except 4.
     */
    private void updateDefinitionText() {
        if (this.isLive && this.liveDefinitionText != null) {
            this.liveDefinitionText.setSelected(this.definitionIndex != 4);
            this.liveDefinitionText.setText(this.definitionLabel(true));
        } else {
            if (this.definitionText != null) {
                this.definitionText.setSelected(this.definitionIndex != 4);
                this.definitionText.setText(this.definitionLabel(true));
            }
        }
    }

    /**
     * refreshLayout shows or hides this button again from liveMode, so a later setLandscapeOnly
     * change can override this setting.
     */
    public ExoVideoView setDownloadVisible(boolean visible) {
        Assertions.checkState(this.downloadButton != null);
        if (visible) {
            this.downloadButton.setVisibility(VISIBLE);
        } else {
            this.downloadButton.setVisibility(GONE);
        }
        return this;
    }

    public ExoVideoView setShareVisible(boolean visible) {
        Assertions.checkState(this.shareButton != null);
        if (visible) {
            this.shareButton.setVisibility(VISIBLE);
        } else {
            this.shareButton.setVisibility(GONE);
        }

        return this;
    }

    /**
     * Loads the image through Volley's NetworkImageView with the app's shared image loader. An
     * empty URL changes nothing. coverSet makes playUri show the cover until playback starts.
     */
    public ExoVideoView setCoverUrl(String coverUrl) {
        if (this.coverImage != null && !TextUtils.isEmpty(coverUrl)) {
            this.coverImage.setImageUrl(coverUrl, App.imageLoader);
            this.coverSet = true;
        }
        return this;
    }

    /**
     * Only a real change re-runs refreshLayout and loads the history store for the new mode. That
     * load is what enables saveHistory and the liveMode resume in playUri.
     */
    public ExoVideoView setLandscapeOnly(boolean enabled) {
        if (this.liveMode != enabled) {
            this.liveMode = enabled;
            this.refreshLayout();
            this.loadHistory();
        }
        return this;
    }

    /**
     * On a change, switchOrientation(false) runs with the new flag, which hides the fullscreen
     * button when disabling and requests landscape through setOrientation. Sensor orientation
     * tracking is then stopped.
     */
    public ExoVideoView setFullscreenDisabled(boolean disabled) {
        if (this.fullscreenDisabled != disabled && this.orientationHelper != null) {
            this.fullscreenDisabled = disabled;
            this.switchOrientation(false);
            this.orientationHelper.stop();
        }
        return this;
    }

    @SuppressLint("SetTextI18n")
    private void setPlaybackSpeed(float speed, boolean showToastMessage) {
        if (this.playbackSpeed != speed && this.player != null) {
            this.setMorePanelVisibility(GONE);
            if (speed >= 0.0F && speed <= 0.5) {
                this.playbackSpeed = 0.5F;
            } else if (speed > 0.5 && speed <= 0.75) {
                this.playbackSpeed = 0.75F;
            } else if (speed > 0.75 && speed <= 1.0) {
                this.playbackSpeed = 1.0F;
            } else if (speed > 1.0 && speed <= 1.25) {
                this.playbackSpeed = 1.25F;
            } else if (speed > 1.25 && speed <= 1.5) {
                this.playbackSpeed = 1.5F;
            } else if (speed > 1.5 && speed <= 1.75) {
                this.playbackSpeed = 1.75F;
            } else if (speed > 1.75 && speed <= 2.0) {
                this.playbackSpeed = 2.0F;
            } else {
                this.playbackSpeed = 1.0F;
            }

            this.player.setPlaybackParameters(new PlaybackParameters(this.playbackSpeed));
            this.speedText.setSelected(this.playbackSpeed != 1.0F);
            this.speedText.setText(this.playbackSpeed + "X");
            if (showToastMessage) {
                this.showTimedToast(R.drawable.exo_ic_speed, "倍速播放已调整为" + this.playbackSpeed + "倍", 1500L);
            } else {
                this.updateSpeedSelection();
            }
        }
    }

    /**
     * Exact float comparisons are reliable here because playbackSpeed only ever holds one of the
     * snapped constants. Anything else selects the 1x entry.
     */
    private void updateSpeedSelection() {
        Assertions.checkState(this.speed05View != null
                && this.speed075View != null
                && this.speed1View != null
                && this.speed125View != null
                && this.speed15View != null
                && this.speed175View != null
                && this.speed2View != null);

        if (this.playbackSpeed == 0.5F) {
            this.currentSpeedView = this.speed05View;
        } else if (this.playbackSpeed == 0.75F) {
            this.currentSpeedView = this.speed075View;
        } else if (this.playbackSpeed == 1.25F) {
            this.currentSpeedView = this.speed125View;
        } else if (this.playbackSpeed == 1.5F) {
            this.currentSpeedView = this.speed15View;
        } else if (this.playbackSpeed == 1.75F) {
            this.currentSpeedView = this.speed175View;
        } else if (this.playbackSpeed == 2.0F) {
            this.currentSpeedView = this.speed2View;
        } else {
            this.currentSpeedView = this.speed1View;
        }
    }

    public ExoVideoView setControlListener(ControlListener listener) {
        this.controlListener = listener;
        return this;
    }

    public ExoVideoView setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title) && this.titleText != null) {
            this.titleText.setText(title);
        }

        return this;
    }

    public ExoVideoView setEndedMessage(CharSequence message) {
        this.endedMessage = message;
        return this;
    }

    /**
     * The store depends on liveMode. If opening it throws, the previous store, or none, stays in
     * place and saving remains a no-op.
     */
    private void loadHistory() {
        Assertions.checkNotNull(this.context);

        try {
            this.historyStore = VideoHistory.getSharedPreferences(this.context, this.liveMode);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Progress rules in READY or ENDED: within 5000 ms of the end it is saved as -1, and at or
     * below 5000 ms as 0. Example with duration 600000: 597000 gives -1, 3000 gives 0, and 120000
     * stays 120000. In other states the raw position is saved.
     */
    private void saveHistory() {
        try {
            if (this.historyStore != null) {
                long progress = this.getCurrentPosition();
                this.videoHistory = this.getLocalVideoHistory();
                this.videoHistory.setTitle(this.getTitle());
                // If no URI has been played yet, videoUri.toString() throws, and the catch below
                // drops the save.
                this.videoHistory.setUrl(this.videoUri.toString());
                switch (this.getPlayState()) {
                    case Player.STATE_READY:
                    case Player.STATE_ENDED:
                        if (this.getCurrentPosition() + 5000L >= this.getDuration()) {
                            progress = -1L;
                        } else if (this.getCurrentPosition() <= 5000L) {
                            progress = 0L;
                        }
                }

                this.videoHistory.setProgress(progress);
                this.videoHistory.setWatchTime(new Date());

                // The record is stored as JSON keyed by the URL string, so playing the same URL
                // again overwrites it. apply() writes in the background.
                PrefsHelper.PrefsEditor editor = this.historyStore.edit();
                editor.putString(this.videoHistory.getUrl(), this.videoHistory.toJson());
                editor.apply();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns a fresh VideoHistory when there is no store, when the stored text doesn't parse into
     * an object, or when parsing throws.
     */
    private VideoHistory getHistory(String key) {
        VideoHistory videoHistory = new VideoHistory();
        if (this.historyStore != null) {
            try {
                VideoHistory stored =
                        (new Gson()).fromJson(this.historyStore.getString(key, ""), VideoHistory.class);
                if (stored != null) {
                    videoHistory = stored;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return videoHistory;
    }

    /**
     * Returns the record from the last saveHistory, or a new empty one before any save.
     */
    public VideoHistory getLocalVideoHistory() {
        return this.videoHistory != null ? this.videoHistory : new VideoHistory();
    }

    /**
     * Every method has an empty default body, so implementers override only the events they need.
     */
    public interface ControlListener {
        default void onPlaybackStateChanged(PlaybackState state) {
        }

        default void onOrientationChanged(ExoVideoTypes.ScreenOrientation orientation) {
        }

        default void onRetryRequested() {
        }

        default void onControlsVisibilityChanged(boolean visible) {
        }

        default void onDownloadRequested(boolean onWifi) {
        }

        default void onControlsShown() {
        }

        default void onDefinitionChanged(int definitionIndex) {
        }

        default void onShareRequested() {
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        /**
         * Double tap toggles only in READY: it pauses with the paused toast when playback is
         * requested and plays otherwise. In other states it does nothing.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (ExoVideoView.this.getPlayState() == Player.STATE_READY) {
                if (ExoVideoView.this.player.getPlayWhenReady()) {
                    ExoVideoView.this.pause();
                } else {
                    ExoVideoView.this.play();
                }
            }
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            boolean intercepted = false;
            if (ExoVideoView.this.controllerEnabled) {
                if (ExoVideoView.this.gestureAction == GestureAction.None) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        ExoVideoView.this.gestureAction = GestureAction.SeekToForwardOrBackward;
                    } else if (event1.getX() < (float) (ExoVideoView.this.getWidth() / 2)) {
                        ExoVideoView.this.gestureAction = GestureAction.Brightness;
                    } else {
                        ExoVideoView.this.gestureAction = GestureAction.Volume;
                    }
                }
                intercepted = ExoVideoView.this.handleGestureScroll(distanceX, distanceY);
            }
            return intercepted;
        }
    }
}
