// Stand-in for the Baijiayun playback SDK (not served here): the view that shows a playback room's
// slides. It renders nothing; it keeps the room it is attached to.
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiayun.playback.PBRoom;

public class PPTView extends FrameLayout {
    private PBRoom room;

    public PPTView(Context context) {
        super(context);
    }

    public void attachRoom(PBRoom room) {
        this.room = room;
    }

    public void destroy() {
        room = null;
        removeAllViews();
    }
}
