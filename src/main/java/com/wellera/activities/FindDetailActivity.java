/*
 * Hosts one detail fragment for the discovery module, chosen from the toType enum in the launching
 * Intent. readIntent must run before bindViews, which sets the title and, when the otherData
 * bundle is present, reads the share link and wires the share icon. showContent then uses that
 * link to decide whether the share icon is shown. It places a HeadNewsFragment or a DataFragment,
 * built from the same bundle, into fragment_view.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellera.R;
import com.wellera.fragments.DataFragment;
import com.wellera.fragments.HeadNewsFragment;
import com.wellera.utils.BitmapFileUtil;
import com.wellera.utils.ConfigUtils;

/**
 * 发现模块明细
 */
public class FindDetailActivity extends BaseActivity {

    private Bundle extras;
    private FindDetailType type = FindDetailType.NONE;
    private View shareView;
    private String title, link;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_details);
        readIntent(getIntent());
        bindViews();
        showContent();
    }

    private void readIntent(Intent intent) {
        if (intent!=null) {
            type = (FindDetailType) intent.getSerializableExtra("toType");
            title = intent.getStringExtra("title");
            extras = intent.getBundleExtra("otherData");
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.id_title);
        shareView = findViewById(R.id.share_img);
        // The link and the share listener are set only when a title was passed, so without a title
        // the MODULE2_LINK case hides the share icon.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);

            if (extras != null) {
                link = extras.getString("link");
                shareView.setOnClickListener((view) -> onShareClicked(view));
            }
        }
    }

    private void onShareClicked(View view) {
        BitmapFileUtil.share(context,link,title,"",0);
    }

    private void showContent() {
        Fragment fragment = new Fragment();
        switch (type) {
            case MODULE2_LINK:
                // Both branches build the same HeadNewsFragment; they differ only in whether the
                // share icon is shown.
                if (!TextUtils.isEmpty(link) && !ConfigUtils.isShareHidden(0)) {
                    shareView.setVisibility(View.VISIBLE);
                    fragment = HeadNewsFragment.newInstance(extras);
                } else {
                    shareView.setVisibility(View.GONE);
                    fragment = HeadNewsFragment.newInstance(extras);
                }
                break;
            case HEAD_NEWS:
                fragment = HeadNewsFragment.newInstance(extras);
                break;
            case SECKILL_DETAIL://显示秒杀
            case MODULE2_DATA:
                fragment = DataFragment.newInstance(extras);
                break;
            default:
                // For NONE an error dialog is shown whose click finishes the activity, and the
                // empty placeholder Fragment is still committed below.
                showUnknownError();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, fragment).commit();
    }

    private void onUnknownErrorClick(int requestId, View view) {
        finish();
    }

    private void showUnknownError() {
        showErrorDialogWithListener(getString(R.string.unknown_error), (requestId, view) -> onUnknownErrorClick(requestId, view));
    }

    public enum FindDetailType {
        NONE,
        HEAD_NEWS,
        SECKILL_DETAIL,
        MODULE2_DATA,
        MODULE2_LINK
    }
}
