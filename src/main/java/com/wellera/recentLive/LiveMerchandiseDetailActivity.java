package com.wellera.recentLive;

import com.wellera.activities.BaseActivity;

/** A screen the app starts; no first-commit file holds its content. */
public class LiveMerchandiseDetailActivity extends BaseActivity {
}
