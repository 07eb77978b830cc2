// Stand-in for the Baijiayun player SDK (not served here): how a player view fits the video.
package com.baijiayun.videoplayer.render;

public enum AspectRatio {
    AspectRatio_16_9,
    AspectRatio_FILL_PARENT,
    AspectRatio_MATCH_PARENT
}
