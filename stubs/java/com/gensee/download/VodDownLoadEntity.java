// Stand-in for the Gensee VOD download SDK (not served here): one download kept by VodDownLoader.
package com.gensee.download;

public class VodDownLoadEntity {
    final String downLoadId;
    final String localPath;
    volatile int nStatus = VodDownLoadStatus.WAIT.getStatus();
    volatile boolean stopRequested;
    volatile boolean deleted;

    VodDownLoadEntity(String downLoadId, String localPath) {
        this.downLoadId = downLoadId;
        this.localPath = localPath;
    }

    public String getDownLoadId() {
        return downLoadId;
    }

    public int getnStatus() {
        return nStatus;
    }
}
