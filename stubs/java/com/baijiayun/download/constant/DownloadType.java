// Stand-in for the Baijiayun download SDK (not served here): what a task downloads.
package com.baijiayun.download.constant;

public enum DownloadType {
    Video, Playback
}
