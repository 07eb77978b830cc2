package com.wellera.activities;

import android.content.Context;
import android.content.Intent;

/** A screen the app starts; no first-commit file holds its content. */
public class PlayFreeVideoActivityNew extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PlayFreeVideoActivityNew.class);
    }
}
