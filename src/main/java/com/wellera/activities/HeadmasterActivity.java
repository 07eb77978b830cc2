package com.wellera.activities;

import android.content.Context;
import android.content.Intent;

/** A screen the app starts; no first-commit file holds its content. */
public class HeadmasterActivity extends BaseActivity {

    /** Opens the head teacher's page for the given WeChat id. */
    public static void launch(Context context, String wxId) {
        context.startActivity(new Intent(context, HeadmasterActivity.class).putExtra("wxId", wxId));
    }
}
