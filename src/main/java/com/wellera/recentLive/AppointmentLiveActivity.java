package com.wellera.recentLive;

import android.os.Bundle;

import com.wellera.activities.BaseActivity;

/**
 * The Baijiayun live room of a public class. As the built live room does for a live lesson it can't play, it shows
 * the notice and closes when it is dismissed.
 */
public class AppointmentLiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showErrorDialogWithListener("直播正在完善中，请耐心等待！", (which, view) -> finish());
    }
}
