/*
 * Adapts BaseMediaController to Baijiayun playback. It drives an IBJYVideoPlayer for play, pause
 * and seek, and turns the base class's fullscreen, PPT-switch and lock hooks into calls on
 * listeners set by the hosting screen. Share and download buttons show only when their listener is
 * set and the playback is not local; download also needs a non-empty vodId. updateButtons
 * reapplies these rules after every setter that affects them. While attached to a window, the
 * controller watches connectivity and calls NetWorkChangeListener when the active network becomes
 * mobile data.
 */
package com.wellera.baijiayun.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.wellera.utils.BitmapFileUtil;
import com.wellera.zhanshi.view.BaseMediaController;

/**
 * Controller of a Baijiayun playback room: play/pause and seek (seconds), PPT/video switch, share,
 * download, lock, fullscreen, and a call when the network turns to mobile data.
 */
public class BJYReplayMediaController extends BaseMediaController {

    public interface OnPPTandVideoListener {
        /** @param pptLarge true when the PPT goes to the large window */
        void onPptVideoSwitch(boolean pptLarge, boolean fullscreen);
    }

    public interface ShareListener {
        /** @return url, title, text, description, icon resource id (decimal); null when nothing to share */
        String[] getShareContent();
    }

    public interface NetWorkChangeListener {
        void onNetWorkChange();
    }

    public interface OnDownloadListener {
        void onDownload(boolean isWifi);
    }

    public interface OnLockChangeListener {
        void onLockChange(boolean lock);

        void onBackBlockChange(boolean shouldBlock);
    }

    public interface OnScaleChangeListener {
        /** @param pptLarge true while the PPT is in the large window */
        void onScaleChange(boolean fullscreen, boolean pptLarge);
    }

    public int currentPosition;
    public TextView currentTimeText;
    public TextView totalTimeText;

    private IBJYVideoPlayer player;
    private String vodId;
    private boolean local;
    private OnPPTandVideoListener pptAndVideoListener;
    private ShareListener shareListener;
    private NetWorkChangeListener netWorkChangeListener;
    private OnDownloadListener downloadListener;
    private OnLockChangeListener lockListener;
    private OnScaleChangeListener scaleListener;

    /**
     * Skips the sticky broadcast delivered at registration, so attaching the view does not by
     * itself count as a change. Only a connected mobile network triggers the listener; switching
     * to Wi-Fi or losing the network does not.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast() || netWorkChangeListener == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkChangeListener.onNetWorkChange();
            }
        }
    };

    public BJYReplayMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These public fields point at the same position and duration views the base class
        // updates.
        currentTimeText = positionView;
        totalTimeText = durationView;
        // The PPT/video switch is always shown in a playback room.
        switchButton.setVisibility(VISIBLE);
        shareButton.setOnClickListener(v -> share());
        downloadButton.setOnClickListener(v -> {
            if (downloadListener != null) {
                // isWifi is evaluated at tap time, and the listener decides what to do when the
                // device is off Wi-Fi.
                downloadListener.onDownload(isWifi());
            }
        });
    }

    /**
     * The loading view stays up until the first STATE_STARTED. A pause only flips the button back.
     */
    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
        loadingView.setVisibility(VISIBLE);
        player.addOnPlayerStatusChangeListener(status -> {
            if (status == PlayerStatus.STATE_STARTED) {
                loadingView.setVisibility(GONE);
                setPlaying(true);
            } else if (status == PlayerStatus.STATE_PAUSED) {
                setPlaying(false);
            }
        });
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
        updateButtons();
    }

    /** A local (downloaded) playback has nothing to share or download. */
    public void setLocal(boolean local) {
        this.local = local;
        updateButtons();
    }

    /**
     * Dropping the share listener is how a caller hides the button; it also makes any later share
     * tap do nothing.
     */
    public void hideShare() {
        shareListener = null;
        updateButtons();
    }

    public void setDownbtnvisibility(int visibility) {
        downloadButton.setVisibility(visibility);
    }

    public void setOnPPPTandVideoListener(OnPPTandVideoListener listener) {
        pptAndVideoListener = listener;
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
        updateButtons();
    }

    public void setNetWorkChangeListener(NetWorkChangeListener listener) {
        netWorkChangeListener = listener;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
        updateButtons();
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleListener = listener;
    }

    /** @param pptLarge true while the PPT is in the large window */
    public void setisclicks(boolean pptLarge) {
        this.pptLarge = pptLarge;
    }

    /** @param state 0 when the playback has ended: the button offers to play it again */
    public void updateState(int state) {
        setPlaying(state != 0);
    }

    /**
     * With a listener set, local false and vodId "abc", both buttons show. setLocal(true) hides
     * both whatever listeners are set; an empty vodId hides only download.
     */
    private void updateButtons() {
        shareButton.setVisibility(shareListener != null && !local ? VISIBLE : GONE);
        downloadButton.setVisibility(downloadListener != null && !local && !TextUtils.isEmpty(vodId) ? VISIBLE : GONE);
    }

    /**
     * Passes entries 0 to 2 (URL, title, text) and parses entry 4 as the icon resource id; entry 3
     * is not used. A null array from the listener means no share happens.
     */
    private void share() {
        String[] content = shareListener == null ? null : shareListener.getShareContent();
        if (content != null) {
            BitmapFileUtil.share(getContext(), content[0], content[1], content[2], Integer.parseInt(content[4]));
        }
    }

    /**
     * Without a player the tap is ignored. Otherwise the player's own playing state chooses pause
     * or play, and the button follows once the status listener reports the change.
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
     * The seek bar value reaches the player unchanged, so the bar must count in the unit the
     * player seeks in.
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
            scaleListener.onScaleChange(fullscreen, pptLarge);
        }
    }

    /**
     * Sends the new PPT layout together with the base class's current fullscreen flag.
     */
    @Override
    protected void onSwitchViews(boolean pptLarge) {
        if (pptAndVideoListener != null) {
            pptAndVideoListener.onPptVideoSwitch(pptLarge, fullscreen);
        }
    }

    /**
     * The lock flag goes out twice: once as the lock state, and once as whether back presses
     * should be blocked.
     */
    @Override
    protected void onLockChanged(boolean locked) {
        if (lockListener != null) {
            lockListener.onLockChange(locked);
            lockListener.onBackBlockChange(locked);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so the receiver lives exactly as long
        // as the view is in a window. These two calls must stay paired, since unregistering a
        // receiver that is not registered throws.
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(networkReceiver);
        super.onDetachedFromWindow();
    }
}
