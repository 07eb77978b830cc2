/*
 * Shows the explain_activity layout and closes the screen when the back icon is tapped; the
 * onClick override does nothing.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;

import com.wellera.R;

public class ExplainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.explain_activity);
        findViewById(R.id.iv_back).setOnClickListener(v -> onCloseClicked(v));
    }

    @Override
    public void onClick(View v) {
    }

    private void onCloseClicked(View v) {
        finish();
    }
}
