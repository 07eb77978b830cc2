package com.wellera.baijiayun.activity;

import com.wellera.activities.BaseActivity;

/** A screen the app starts; no first-commit file holds its content. */
public class BJYPlayIntensiveLectureVideoActivityNew extends BaseActivity {
}
