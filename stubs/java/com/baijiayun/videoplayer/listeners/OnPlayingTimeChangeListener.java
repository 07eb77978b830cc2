// Stand-in for the Baijiayun player SDK (not served here): playing time callback (seconds).
package com.baijiayun.videoplayer.listeners;

public interface OnPlayingTimeChangeListener {
    void onPlayingTimeChange(int currentTime, int duration);
}
