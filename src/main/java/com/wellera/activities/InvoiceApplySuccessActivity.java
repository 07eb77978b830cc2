/*
 * Shows the confirmation after an invoice request: showResult fills in the time, plus the
 * type-and-project label ("state") and the amount ("money") that InvoiceApplyActivity passes as
 * extras.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.utils.PermissionUtils;

import java.text.SimpleDateFormat;

/**
 * 申请发票成功
 */

public class InvoiceApplySuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply_success);
        showResult();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    private void showResult() {
        TextView timeText = findViewById(R.id.id_tv_time);
        // The time comes from the device clock when this screen opens, not from the server reply.
        timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis()));

        TextView messageText = findViewById(R.id.id_tv_message);
        messageText.setText(getIntent().getStringExtra("state"));

        TextView moneyText = findViewById(R.id.id_tv_money);
        moneyText.setText("\uffe5" + getIntent().getStringExtra("money"));
    }
}
