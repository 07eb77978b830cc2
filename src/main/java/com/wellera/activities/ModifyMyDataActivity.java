/*
 * Shows the stored account's profile and opens the nickname editor. The views are filled in
 * onResume, not onCreate, so a nickname saved into the account by ModifyNicknameActivity shows on
 * return without any request.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Account;
import com.wellera.utils.DateUtils;
import com.wellera.view.CircleNetworkImage;

/** 个人资料: the profile the account holds (avatar, nickname, sex, phone); the nickname row edits the nickname. */
public class ModifyMyDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_my_data_activity);
        // The editor saves into the stored account, and the next onResume reads it back.
        findViewById(R.id.nickname_rl).setOnClickListener(v -> startActivity(new Intent(this, ModifyNicknameActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read from App's stored account on every resume; no server call is made here.
        Account account = App.getAccount(context);
        ((CircleNetworkImage) findViewById(R.id.head_portrait_cnwi)).setImageUrl(account.getIcon(), App.imageLoader);
        ((TextView) findViewById(R.id.nickname_tv)).setText(account.getNickname());
        // as on the my tab, only "1" is male
        ((TextView) findViewById(R.id.sex_tv)).setText("1".equals(account.getSex()) ? "男" : "女");
        ((TextView) findViewById(R.id.phone_tv)).setText(DateUtils.formatPhoneNumber(account.getUsername(), 4));
    }
}
