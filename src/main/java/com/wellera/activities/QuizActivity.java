/*
 * Shows MyQuestionsFragment2.newInstance(true) in the twFl container and styles the status bar the
 * same way as the other activities.
 */
package com.wellera.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.wellera.R;
import com.wellera.fragments.MyQuestionsFragment2;
import com.wellera.utils.PermissionUtils;

public class QuizActivity extends BaseActivity {

    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        showFragment();
    }

    /* 展示fragment */
    private void showFragment() {
        // Replace rather than add, so the container holds only this one fragment.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.twFl, MyQuestionsFragment2.newInstance(true));
        transaction.commit();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
