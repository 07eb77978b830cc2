/*
 * Adapts the shared controller to a Gensee room that runs either a live Player or a replay
 * VODPlayer. Whichever setPlayer overload was called last decides, because each clears the other
 * player and shows or hides the seek bar, times and speed choice to match. Play, pause and seek go
 * to that player, and the replay speed follows the SelectionView added to the top actions. Tips
 * and the live countdown share the tip layout, and hideTip is cancelled before each new tip so an
 * earlier short tip cannot hide a later one. Fullscreen, PPT/video switch, lock, share and
 * download go to listeners the host sets, each skipped while its listener is null.
 */
package com.wellera.zhanshi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gensee.entity.PingEntity;
import com.gensee.media.PlaySpeed;
import com.gensee.media.VODPlayer;
import com.gensee.player.Player;
import com.wellera.R;

import java.util.List;

/**
 * Controller of the Gensee live/replay room: play/pause, seek (replay), speed choice (replay),
 * live countdown and tips, cover, PPT/video switch, share, download, lock and fullscreen.
 */
public class VideoController extends BaseMediaController {
    /**
     * How long a tip shown with type 1 stays up before hideTip hides it.
     */
    private static final long SHORT_TIP_MS = 3000L;

    public interface OnScaleChangeListener {
        /** @param pptLarge true while the PPT is in the large window */
        void setLayoutMode(boolean fullscreen, boolean pptLarge);
    }

    public interface OnPPPTAndVideoListener {
        /** @param pptLarge true when the PPT goes to the large window */
        void setFullscreenMode(boolean pptLarge, boolean fullscreen);
    }

    public interface OnShareListener {
        void shareLive();
    }

    public interface OnLockChangeListener {
        void setBackBlocked(boolean blocked);
    }

    /**
     * From this controller's download button, isVideo is true and isWifi is read at the moment of
     * the tap.
     */
    public interface OnDownloadListener {
        void downloadVideo(boolean isVideo, boolean isWifi);
    }

    /** The replay speed choice; tags "0", "1", "2" are normal, 1.25x and 1.5x. */
    public class SelectionView extends RadioGroup {
        /**
         * Each button's tag is its index as text, and the check listener parses it to index
         * PlaySpeed.values(), so label order must match the order of PlaySpeed's constants.
         */
        SelectionView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            String[] labels = {"1.0X", "1.25X", "1.5X"};
            for (int i = 0; i < labels.length; i++) {
                RadioButton button = new RadioButton(context);
                button.setText(labels[i]);
                button.setTextColor(0xFFFFFFFF);
                button.setTag(String.valueOf(i));
                // Generated ids let check() and findViewById address buttons that are made in
                // code.
                button.setId(View.generateViewId());
                addView(button);
            }
            // Checks the first button before the listener is attached, so construction sets no
            // speed.
            setSelection("0");
            setOnCheckedChangeListener((group, checkedId) -> {
                View checked = findViewById(checkedId);
                // clearCheck reports -1, which finds no view; the selection and speed are then
                // left as they were.
                if (checked == null) {
                    return;
                }
                currentSelection = (String) checked.getTag();
                // Until a replay player is set, only currentSelection changes.
                if (vodPlayer != null) {
                    vodPlayer.setSpeed(PlaySpeed.values()[Integer.parseInt(currentSelection)]);
                }
            });
        }

        /**
         * Checks the button with the given tag; an unknown tag changes nothing.
         */
        public void setSelection(String tag) {
            View button = findViewWithTag(tag);
            if (button != null) {
                check(button.getId());
            }
        }
    }

    public TextView durationText;
    public TextView positionText;
    public TextView tipText;
    public TextView subTipText;
    public int position;
    /**
     * Tag of the checked speed button, kept in step by the check listener.
     */
    public String currentSelection = "0";
    public SelectionView selectionView;

    private VODPlayer vodPlayer;
    private Player livePlayer;
    private OnScaleChangeListener scaleListener;
    private OnPPPTAndVideoListener pptAndVideoListener;
    private OnShareListener shareListener;
    private OnLockChangeListener lockListener;
    private OnDownloadListener downloadListener;
    private String vodId;
    /**
     * A single instance, so a new tip can cancel the pending hide of an earlier short tip.
     */
    private final Runnable hideTip = () -> tipLayout.setVisibility(GONE);

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These public fields are the same views as the base class's protected ones, under other
        // names.
        durationText = durationView;
        positionText = positionView;
        tipText = tipView;
        subTipText = subTipView;
        selectionView = new SelectionView(context);
        selectionView.setVisibility(GONE);
        topActions.addView(selectionView);
        switchButton.setVisibility(VISIBLE);
        shareButton.setOnClickListener(v -> {
            if (shareListener != null) {
                shareListener.shareLive();
            }
        });
        downloadButton.setOnClickListener(v -> {
            if (downloadListener != null) {
                // Passes true for video, along with the network type at the moment of the tap.
                downloadListener.downloadVideo(true, isWifi());
            }
        });
    }

    /**
     * In live mode there are no speed choice or times, and the seek bar is INVISIBLE so it keeps
     * its space. Loading shows until a tip replaces it, and the button is set to playing at once.
     */
    public void setPlayer(Player player) {
        livePlayer = player;
        vodPlayer = null;
        selectionView.setVisibility(GONE);
        seekBar.setVisibility(INVISIBLE);
        positionView.setVisibility(GONE);
        durationView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        setPlaying(true);
    }

    /**
     * Replay mode shows the seek bar, times and speed choice; the play state is left as it was.
     */
    public void setPlayer(VODPlayer player) {
        vodPlayer = player;
        livePlayer = null;
        selectionView.setVisibility(VISIBLE);
        seekBar.setVisibility(VISIBLE);
        positionView.setVisibility(VISIBLE);
        durationView.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
    }

    public void setVideoCover(String url) {
        // An empty or null URL leaves the cover as it was.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(coverImage);
            coverImage.setVisibility(VISIBLE);
        }
    }

    public void setVideoCoverVisibility(int visibility) {
        coverImage.setVisibility(visibility);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleListener = listener;
    }

    public void setOnPPPTandVideoListener(OnPPPTAndVideoListener listener) {
        pptAndVideoListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
        // The share button shows only while a listener is set.
        shareButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
        updateDownloadButton();
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockListener = listener;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
        updateDownloadButton();
    }

    private void updateDownloadButton() {
        // Shown only with both a listener and a non-empty vodId; both setters recompute it, so
        // they may be called in either order.
        downloadButton.setVisibility(downloadListener != null && !TextUtils.isEmpty(vodId) ? VISIBLE : GONE);
    }

    /** The network lines the live room offers; the controller offers no line switching, so it keeps none. */
    public void setNetworkList(List<PingEntity> list) {
    }

    /** @param living true once the live has begun: the countdown goes away */
    public void setLiving(boolean living) {
        // false leaves the tip layout as it is.
        if (living) {
            tipLayout.setVisibility(GONE);
        }
    }

    /** Shows the time left before the live begins. */
    public void setLive(String timeLeft) {
        // Cancels a pending short-tip hide so the countdown is not hidden 3 s later.
        removeCallbacks(hideTip);
        loadingView.setVisibility(GONE);
        tipText.setText(R.string.live_countdown_label);
        subTipText.setText(timeLeft);
        tipLayout.setVisibility(VISIBLE);
    }

    /** @param type 0 keeps the tip shown, 1 shows it for a moment */
    public void showTip(String tip, long type) {
        removeCallbacks(hideTip);
        loadingView.setVisibility(GONE);
        tipText.setText(tip);
        subTipText.setText("");
        tipLayout.setVisibility(VISIBLE);
        // Only type 1 schedules a hide after 3000 ms; any other value keeps the tip until another
        // call changes it.
        if (type == 1L) {
            postDelayed(hideTip, SHORT_TIP_MS);
        }
    }

    public void stopLive() {
        // Keeps the ended tip up and marks the state as paused, which also stops the bars'
        // auto-hide.
        showTip(getContext().getString(R.string.live_ended), 0L);
        setPlaying(false);
    }

    public void showPlayError() {
        showTip(getContext().getString(R.string.play_error), 0L);
    }

    public void pause() {
        // The replay player is checked first; with no player set, nothing happens.
        if (vodPlayer != null) {
            vodPlayer.pause();
        } else if (livePlayer != null) {
            // Live pause passes true to audioSet and videoSet, resume passes false, and both
            // update the button here.
            livePlayer.audioSet(true);
            livePlayer.videoSet(true);
            setPlaying(false);
        }
    }

    public void resume() {
        if (vodPlayer != null) {
            vodPlayer.resume();
        } else if (livePlayer != null) {
            livePlayer.audioSet(false);
            livePlayer.videoSet(false);
            setPlaying(true);
        }
    }

    /** @param pptLarge true while the PPT is in the large window */
    public void setPptLarge(boolean pptLarge) {
        // Only records the layout without calling any listener; the next switch tap flips from
        // this value.
        this.pptLarge = pptLarge;
    }

    @Override
    protected void togglePlay() {
        // playState 0 means playing, so a tap pauses; any other value resumes.
        if (playState == 0) {
            pause();
        } else {
            resume();
        }
    }

    @Override
    protected void seekTo(int progress) {
        // Seeking reaches only the replay player; in live mode the seek bar is invisible.
        if (vodPlayer != null) {
            vodPlayer.seekTo(progress);
        }
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        if (scaleListener != null) {
            // Sends the current PPT position together with the new fullscreen state.
            scaleListener.setLayoutMode(fullscreen, pptLarge);
        }
    }

    @Override
    protected void onSwitchViews(boolean pptLarge) {
        if (pptAndVideoListener != null) {
            // Sends the new PPT position, already flipped by the base class, together with the
            // current fullscreen state.
            pptAndVideoListener.setFullscreenMode(pptLarge, fullscreen);
        }
    }

    @Override
    protected void onLockChanged(boolean locked) {
        if (lockListener != null) {
            // A lock becomes a request to block the back action for as long as it lasts.
            lockListener.setBackBlocked(locked);
        }
    }
}
