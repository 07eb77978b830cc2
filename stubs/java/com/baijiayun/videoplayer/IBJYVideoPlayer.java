// Stand-in for the Baijiayun player SDK (not served here): a video player (built by VideoPlayerFactory).
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

public interface IBJYVideoPlayer {
    void bindPlayerView(BJYPlayerView playerView);

    void setupOnlineVideoWithId(long videoId, String token);

    void setupLocalVideoWithFilePath(String path);

    void play();

    void pause();

    /** @param seconds position to go to, in seconds */
    void seek(int seconds);

    boolean isPlaying();

    /** @return the position in milliseconds */
    int getCurrentPosition();

    void supportLooping(boolean looping);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void release();
}
