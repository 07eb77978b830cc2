package com.wellera.offline;

/**
 * 下载状态. The int values are the ones stored for ZhanShi and Baijiayun records, so fromValue maps
 * their int state to the same enum.
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4), CANCEL(5);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static DownloadState fromValue(int value) {
        switch (value) {
            case 0:
                return WAITING;
            case 1:
                return STARTED;
            case 2:
                return FINISHED;
            case 3:
                return STOPPED;
            case 4:
                return ERROR;
            case 5:
                return CANCEL;
            default:
                return STOPPED;
        }
    }
}
