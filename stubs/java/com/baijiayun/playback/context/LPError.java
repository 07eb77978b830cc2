// Stand-in for the Baijiayun playback SDK (not served here): an error of a playback room.
package com.baijiayun.playback.context;

public class LPError {
    private final long code;
    private final String message;

    public LPError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
