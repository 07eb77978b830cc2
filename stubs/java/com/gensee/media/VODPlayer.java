// Stand-in for the Gensee SDK (not served here): the recording (VOD) player. It renders nothing; it
// keeps the source, position, speed and playing state on a clock and calls the listener as the SDK does:
// onInit when the source is open, onPosition every second while playing, onPlayPause/onPlayResume,
// onSeek, and onPlayStop at the end.
package com.gensee.media;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.pdu.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VODPlayer {

    public interface OnVodPlayListener {
        void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docInfos);

        void onPlayStop();

        void onPlayPause();

        void onPlayResume();

        void onPosition(int position);

        void onVideoSize(int position, int videoWidth, int videoHeight);

        void onPageSize(int position, int width, int height);

        void onAudioLevel(int level);

        void onError(int errCode);

        void onSeek(int position);

        void onLayoutSet(int pos, int layout);

        void onVideoStart();

        void onVideoEnd();

        void onDocInfo(List<DocInfo> docInfos);

        void onChat(List<ChatMsg> chatMsgs);

        void onChatCensor(String sn, String desc);

        void onRecordInfo(long beginTime, long duration, long cutTime);

        void onBroadCastMsg(List<BroadCastMsg> msgs);

        void onCaching(boolean caching);
    }

    private static final long TICK_MS = 1000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnVodPlayListener listener;
    private String source;
    private int duration; // ms, 0 when unknown
    private int position; // ms
    private long playingSince;
    private PlaySpeed speed = PlaySpeed.SPEED_NORMAL;
    private boolean prepared;
    private boolean playing;
    private GSVideoView videoView;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || listener == null) {
                return;
            }
            updatePosition();
            if (duration > 0 && position >= duration) {
                position = duration;
                setPlaying(false);
                listener.onPosition(position);
                listener.onPlayStop();
                return;
            }
            listener.onPosition(position);
            mainHandler.postDelayed(this, TICK_MS);
        }
    };

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
        if (videoView != null) {
            videoView.setKeepScreenOn(playing);
        }
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        // Recordings here carry no documents, so the document view stays blank.
    }

    /**
     * Opens a recording (its id or a local file path) and starts playing it.
     */
    public void play(String vodIdOrPath, OnVodPlayListener listener, String recordId, boolean hardDecode) {
        setPlaying(false);
        this.listener = listener;
        this.source = vodIdOrPath;
        this.prepared = false;
        this.position = 0;
        this.duration = 0;
        this.speed = PlaySpeed.SPEED_NORMAL;
        final String opened = vodIdOrPath;
        new Thread(() -> {
            final int length = readDuration(opened);
            mainHandler.post(() -> {
                if (this.listener == null || opened == null || !opened.equals(source)) {
                    return;
                }
                duration = length;
                prepared = true;
                this.listener.onInit(0, true, duration, new ArrayList<DocInfo>());
                setPlaying(true);
            });
        }).start();
    }

    public void pause() {
        if (playing) {
            updatePosition();
            setPlaying(false);
            listener.onPlayPause();
        }
    }

    public void resume() {
        if (prepared && !playing && listener != null && (duration == 0 || position < duration)) {
            setPlaying(true);
            listener.onPlayResume();
        }
    }

    public void seekTo(int positionMs) {
        if (!prepared || listener == null) {
            return;
        }
        updatePosition();
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        listener.onSeek(position);
    }

    /** A new play() starts at normal speed again. */
    public void setSpeed(PlaySpeed speed) {
        updatePosition();
        this.speed = speed;
    }

    public void release() {
        setPlaying(false);
        listener = null;
        source = null;
        prepared = false;
    }

    private void setPlaying(boolean play) {
        mainHandler.removeCallbacks(tick);
        playing = play;
        playingSince = SystemClock.uptimeMillis();
        if (play) {
            mainHandler.postDelayed(tick, TICK_MS);
        }
        if (videoView != null) {
            videoView.setKeepScreenOn(play);
        }
    }

    private void updatePosition() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            position += (int) ((now - playingSince) * speed.getRate());
        }
        playingSince = now;
    }

    private static int readDuration(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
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
