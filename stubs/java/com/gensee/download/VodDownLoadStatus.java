// Stand-in for the Gensee VOD download SDK (not served here): status of one download entity.
package com.gensee.download;

public enum VodDownLoadStatus {
    WAIT(0), BEGIN(1), FINISH(2), STOP(3), FAILED(4);

    private final int status;

    VodDownLoadStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
