// Stand-in for the Baijiayun player SDK (not served here): builds video players. The player renders
// nothing; it keeps source, position and playing state on a clock and reports them as the SDK does:
// STATE_INITIALIZED when a source is set, STATE_PREPARED then STATE_STARTED when it is open, the
// playing time (seconds) every second, STATE_PAUSED, and STATE_PLAYBACK_COMPLETED at the end.
package com.baijiayun.videoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerFactory {

    public static class Builder {
        private boolean looping;
        private Lifecycle lifecycle;

        public Builder setSupportLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        /** The stand-in plays no sound, so background audio needs nothing. */
        public Builder setSupportBackgroundAudio(boolean support) {
            return this;
        }

        /** Resuming where a video was left is up to the app here (it seeks itself). */
        public Builder setSupportBreakPointPlay(boolean support) {
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean support, Context context) {
            return this;
        }

        public Builder setContext(Context context) {
            return this;
        }

        /** Every source of the stand-in has one definition. */
        public Builder setPreferredDefinitions(List<VideoDefinition> definitions) {
            return this;
        }

        /** The player is released when the lifecycle ends. */
        public Builder setLifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public IBJYVideoPlayer build() {
            ClockPlayer player = new ClockPlayer(looping);
            if (lifecycle != null) {
                lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        player.release();
                    }
                });
            }
            return player;
        }
    }

    private static class ClockPlayer implements IBJYVideoPlayer {
        private static final long TICK_MS = 1000L;

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<OnPlayingTimeChangeListener> timeListeners = new ArrayList<>();
        private final List<OnPlayerStatusChangeListener> statusListeners = new ArrayList<>();
        private boolean looping;
        private String source;
        private boolean prepared;
        private boolean playing;
        private int duration; // ms, 0 when unknown
        private int position; // ms
        private long playingSince;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                updatePosition();
                if (duration > 0 && position >= duration) {
                    if (looping) {
                        position = 0;
                    } else {
                        position = duration;
                        setPlaying(false);
                        notifyTime();
                        notifyStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
                        return;
                    }
                }
                notifyTime();
                mainHandler.postDelayed(this, TICK_MS);
            }
        };

        ClockPlayer(boolean looping) {
            this.looping = looping;
        }

        @Override
        public void bindPlayerView(BJYPlayerView playerView) {
            playerView.setKeepScreenOn(true);
        }

        @Override
        public void setupOnlineVideoWithId(long videoId, String token) {
            // An online video gets no length in this stub: duration stays 0, so time reports give
            // a duration of 0 and playback never reaches STATE_PLAYBACK_COMPLETED. The SDK's
            // player streams the video itself and reports its real duration.
            open("bjy-video:" + videoId, null);
        }

        @Override
        public void setupLocalVideoWithFilePath(String path) {
            open(path, path);
        }

        /** A position sought before the first source is kept; a new source otherwise starts at 0. */
        private void open(String newSource, String filePath) {
            if (source != null) {
                position = 0;
            }
            setPlaying(false);
            source = newSource;
            prepared = false;
            duration = 0;
            notifyStatus(PlayerStatus.STATE_INITIALIZED);
            new Thread(() -> {
                final int length = filePath == null ? 0 : readDuration(filePath);
                mainHandler.post(() -> {
                    if (!newSource.equals(source)) {
                        return;
                    }
                    duration = length;
                    prepared = true;
                    notifyStatus(PlayerStatus.STATE_PREPARED);
                    play();
                });
            }).start();
        }

        @Override
        public void play() {
            if (!prepared || playing) {
                return;
            }
            if (duration > 0 && position >= duration) {
                position = 0;
            }
            setPlaying(true);
            notifyStatus(PlayerStatus.STATE_STARTED);
        }

        @Override
        public void pause() {
            if (playing) {
                updatePosition();
                setPlaying(false);
                notifyStatus(PlayerStatus.STATE_PAUSED);
            }
        }

        @Override
        public void seek(int seconds) {
            updatePosition();
            int target = Math.max(0, seconds * 1000);
            position = duration > 0 ? Math.min(target, duration) : target;
            if (prepared) {
                notifyTime();
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getCurrentPosition() {
            updatePosition();
            return position;
        }

        @Override
        public void supportLooping(boolean looping) {
            this.looping = looping;
        }

        @Override
        public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
            timeListeners.add(listener);
        }

        @Override
        public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
            statusListeners.add(listener);
        }

        @Override
        public void release() {
            setPlaying(false);
            prepared = false;
            source = null;
            timeListeners.clear();
            statusListeners.clear();
        }

        private void setPlaying(boolean play) {
            mainHandler.removeCallbacks(tick);
            playing = play;
            playingSince = SystemClock.uptimeMillis();
            if (play) {
                mainHandler.postDelayed(tick, TICK_MS);
            }
        }

        private void updatePosition() {
            long now = SystemClock.uptimeMillis();
            if (playing) {
                position += (int) (now - playingSince);
            }
            playingSince = now;
        }

        private void notifyTime() {
            for (OnPlayingTimeChangeListener l : new ArrayList<>(timeListeners)) {
                l.onPlayingTimeChange(position / 1000, duration / 1000);
            }
        }

        private void notifyStatus(PlayerStatus status) {
            for (OnPlayerStatusChangeListener l : new ArrayList<>(statusListeners)) {
                l.onStatusChange(status);
            }
        }

        private static int readDuration(String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return value == null ? 0 : Integer.parseInt(value);
            } catch (Exception e) {
                return 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
