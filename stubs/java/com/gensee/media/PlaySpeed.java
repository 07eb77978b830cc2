// Stand-in for the Gensee SDK (not served here): the speeds a recording can be played at.
package com.gensee.media;

public enum PlaySpeed {
    SPEED_NORMAL(1f),
    SPEED_125(1.25f),
    SPEED_150(1.5f);

    private final float rate;

    PlaySpeed(float rate) {
        this.rate = rate;
    }

    float getRate() {
        return rate;
    }
}
