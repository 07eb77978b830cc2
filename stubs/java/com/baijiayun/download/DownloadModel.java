// Stand-in for the Baijiayun download SDK (not served here): what is known of one downloaded file;
// a playback has a video model and a signal (chat/PPT) model.
package com.baijiayun.download;

import java.io.Serializable;

public class DownloadModel implements Serializable {
    public long roomId;
    public long videoId;
    public String targetFolder;
    public String targetName;

    String partnerId;
    String token;
    long totalLength;
    int status;
}
