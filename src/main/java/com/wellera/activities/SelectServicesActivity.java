package com.wellera.activities;

import android.os.Bundle;

/** Buying a course's service: the VIP centre with its price sheet open on the tier of the "memberSystemid" extra. */
public class SelectServicesActivity extends VipCentreActivity {

    /** Set when the chosen services changed, so a video page of a unit reloads its list. */
    public static boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isBuy", true);
        needRefresh = true;
        super.onCreate(savedInstanceState);
    }
}
