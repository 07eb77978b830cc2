package com.wellera.activities;

import android.os.Bundle;

/** A screen the app starts; no first-commit file holds its content. */
public class AddAddressActivity extends BaseActivity {

    /** The page that opened the address list ("frompage"); the edit screen is told it too. */
    public String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPage = getIntent().getStringExtra("frompage");
    }
}
