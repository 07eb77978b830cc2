/*
 * Shows the user's agreements in two tabs, unsigned and signed, with one container that holds a
 * single fragment at a time. onCreate places an unsigned-agreement fragment, and each tab tap
 * builds a new fragment of the chosen kind and swaps it in while restyling the tab text and
 * underline. On back, it returns the unsigned fragment's total count to the caller with result
 * code 257.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellera.R;
import com.wellera.fragments.NotSignedAgreementFragment;
import com.wellera.fragments.SignedAgreementFragment;
import com.wellera.utils.StatusBarUtils;

public class MyAgreementActivity extends BaseActivity implements View.OnClickListener {

  // 切换Fragment对象
  private NotSignedAgreementFragment notSignedFragment;//未回签的协议书
  private SignedAgreementFragment signedFragment;//已回签的协议书
  /**
   * Set in onCreate and reused by onClick for every tab switch.
   */
  private FragmentManager fragmentManager = null;

  private LinearLayout notSignedLayout;
  private LinearLayout signedLayout;
  private TextView notSignedText;
  private TextView signedText;
  private View notSignedLine;
  private View signedLine;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.com_my_agreement_activity_layout);
    notSignedFragment = new NotSignedAgreementFragment();
    fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Placed before bindViews; the initial tab styling comes from the layout rather than from
    // code.
    transaction.replace(R.id.my_agreement_fl, notSignedFragment);
    transaction.commit();
    bindViews();
  }

  /**
   * Reads the count from the most recently created unsigned fragment, even while the signed tab is
   * visible. It finishes directly with the result instead of using the default back handling.
   */
  @Override public void onBackPressed() {
    Intent intent = new Intent();
    int total = notSignedFragment.getTotalCount();
    intent.putExtra("total", total);
    // The caller has to match result code 257 to read the "total" extra.
    setResult(257, intent);
    finish();
  }

  @Override public void setStatusBar() {
    super.setStatusBar();
    if (!StatusBarUtils.setDarkFont(this, true)) {
      StatusBarUtils.setColor(this, 1426063360);
    }
  }

  private void bindViews() {

    notSignedLayout = (LinearLayout) findViewById(R.id.not_signed_ll);
    signedLayout = (LinearLayout) findViewById(R.id.signed_ll);

    notSignedText = (TextView) findViewById(R.id.not_signed_tv);
    signedText = (TextView) findViewById(R.id.signed_tv);

    notSignedLine = (View) findViewById(R.id.lineforbuypre1);
    signedLine = (View) findViewById(R.id.lineforbuypre2);

    notSignedLayout.setOnClickListener(this);
    signedLayout.setOnClickListener(this);
  }
  // 用于对Fragment进行管理
  @Override public void onClick(View v) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    int i = v.getId();
    if (i == R.id.not_signed_ll) {
      notSignedFragment = new NotSignedAgreementFragment();
      notSignedText.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
      notSignedLine.setVisibility(View.VISIBLE);

      signedText.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
      signedLine.setVisibility(View.GONE);
      transaction.replace(R.id.my_agreement_fl, notSignedFragment);
    } else if (i == R.id.signed_ll) {
      signedFragment = new SignedAgreementFragment();
      signedText.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
      signedLine.setVisibility(View.VISIBLE);

      notSignedText.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
      notSignedLine.setVisibility(View.GONE);
      transaction.replace(R.id.my_agreement_fl, signedFragment);
    }
    // A click from any other view commits an empty transaction.
    transaction.commit();
  }
}
