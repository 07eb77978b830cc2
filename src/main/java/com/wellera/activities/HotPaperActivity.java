package com.wellera.activities;

import android.os.Bundle;

/** 热门试卷 (module 294): the course's hot papers (units of type 7, as the home tab lists them), each opening its practice. */
public class HotPaperActivity extends UnitListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        unitType = "7";
        getIntent().putExtra("type", 294);
        if (getIntent().getStringExtra("typeTitle") == null) {
            getIntent().putExtra("typeTitle", "热门试卷");
        }
        super.onCreate(savedInstanceState);
    }
}
