package com.wellera.loginandregister;

import com.wellera.activities.BaseActivity;

/** A screen the app starts; no first-commit file holds its content. */
public class PassWordLoginActivity extends BaseActivity {
}
