/*
 * Wraps one ExoPlayer per view, built lazily by playVideo and reused for later videos until
 * release drops it. Player callbacks feed setPlayState, which stores the state and reports it to
 * the listener. The host lifecycle methods use that state: onHostPause remembers whether video was
 * playing, and onHostResume restarts only then. Like and share taps are only forwarded, and the
 * caller pushes the like count and state back in.
 */
package com.wellera.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.wellera.R;

/**
 * Full-page short video player (one per pager page): a PlayerView without controller, the title,
 * and like / share buttons. The ExoPlayer instance is created on the first playVideo.
 */
public class ExoVideoPlayer extends FrameLayout {

    /**
     * Has a single value, and setResizeMode applies the same mode whatever is passed.
     */
    public enum ResizeMode {
        DEFAULT
    }

    public enum PlayState {
        IDLE, PLAYING, PAUSE, ENDED
    }

    public interface PlayerListener {
        void onShareRequested();

        void onPlayStateChanged(PlayState playState);

        void onLikeRequested();
    }

    private PlayerView playerView;
    private TextView titleText;
    private TextView likeText;
    private ImageView likeImage;
    private SimpleExoPlayer player;
    /**
     * Starts IDLE and changes through setPlayState, except in release, which resets it without
     * notifying the listener.
     */
    private PlayState playState = PlayState.IDLE;
    private PlayerListener playerListener;
    /**
     * True only between an onHostPause that found the video playing and the next onHostResume.
     */
    private boolean resumeOnHostResume;

    public ExoVideoPlayer(Context context) {
        this(context, null);
    }

    public ExoVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_exo_video_player, this, true);
        playerView = findViewById(R.id.exo_video_player_view);
        // Without a controller, this view handles no play or seek taps itself.
        playerView.setUseController(false);
        titleText = findViewById(R.id.exo_video_title_tv);
        likeText = findViewById(R.id.exo_video_like_tv);
        likeImage = findViewById(R.id.exo_video_like_iv);
        findViewById(R.id.exo_video_like_ll).setOnClickListener(v -> {
            if (playerListener != null) playerListener.onLikeRequested();
        });
        findViewById(R.id.exo_video_share_iv).setOnClickListener(v -> {
            if (playerListener != null) playerListener.onShareRequested();
        });
    }

    public void setResizeMode(ResizeMode resizeMode) {
        // RESIZE_MODE_FIT keeps the whole frame visible, leaving bars where the aspect ratios
        // differ.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public PlayState getPlayState() {
        return playState;
    }

    /**
     * The video code is the media URL.
     */
    public void playVideo(String videoCode, String title) {
        titleText.setText(title);
        // The player and its listener are created only once, or again after release has set player
        // to null.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED) {
                        setPlayState(PlayState.ENDED);
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // isPlaying also turns false while buffering. playWhenReady stays true in that
                    // case, so only a real pause yields PAUSE, and the ended case is left to
                    // STATE_ENDED.
                    if (isPlaying) {
                        setPlayState(PlayState.PLAYING);
                    } else if (player.getPlaybackState() != Player.STATE_ENDED && !player.getPlayWhenReady()) {
                        setPlayState(PlayState.PAUSE);
                    }
                }
            });
            playerView.setPlayer(player);
        }
        // Replaces any current item and starts it from the beginning, so each call restarts
        // playback.
        player.setMediaItem(MediaItem.fromUri(videoCode));
        player.prepare();
        player.play();
    }

    public void setLikenum(int likeNum) {
        likeText.setText(String.valueOf(likeNum));
    }

    public void setLikeState(int isLike) {
        // Only 1 marks the video as liked; any other value clears the mark.
        likeImage.setSelected(isLike == 1);
    }

    public void pause() {
        // pause, resume and replay do nothing before the first playVideo or after release.
        if (player != null) player.pause();
    }

    public void resume() {
        if (player != null) player.play();
    }

    public void replay() {
        if (player != null) {
            // Seeking to 0 before play lets a video in the ENDED state start over.
            player.seekTo(0);
            player.play();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            // The player is kept, so a later playVideo reuses it and prepares it again.
            setPlayState(PlayState.IDLE);
        }
    }

    public void release() {
        if (player != null) {
            // Detaches the view before releasing the player. Clearing player makes the next
            // playVideo build a fresh instance.
            playerView.setPlayer(null);
            player.release();
            player = null;
            playState = PlayState.IDLE;
        }
    }

    public void onHostResume() {
        if (resumeOnHostResume) {
            resume();
        }
        // The flag is cleared on every resume, so a second resume without a pause does not restart
        // playback.
        resumeOnHostResume = false;
    }

    public void onHostPause() {
        // The state is read before pausing, since pause will soon report PAUSE through the player
        // callback.
        resumeOnHostResume = playState == PlayState.PLAYING;
        pause();
    }

    public void onHostStop() {
        // Only pauses, leaving resumeOnHostResume as onHostPause set it.
        pause();
    }

    private void setPlayState(PlayState state) {
        playState = state;
        if (playerListener != null) {
            playerListener.onPlayStateChanged(state);
        }
    }
}
