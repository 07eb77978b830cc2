// Stand-in for the Baijiayun playback SDK (not served here): progress of entering a playback room.
package com.baijiayun.playback.mocklive;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.LPError;

public interface LPLaunchListener {
    void onLaunchSteps(int step, int totalSteps);

    void onLaunchError(LPError error);

    void onLaunchSuccess(PBRoom room);
}
