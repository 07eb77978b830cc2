// Stand-in for the Baijiayun player SDK (not served here): the states a player reports.
package com.baijiayun.videoplayer.player;

public enum PlayerStatus {
    STATE_INITIALIZED,
    STATE_PREPARED,
    STATE_STARTED,
    STATE_PAUSED,
    STATE_PLAYBACK_COMPLETED
}
