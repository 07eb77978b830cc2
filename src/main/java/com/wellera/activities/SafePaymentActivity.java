package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.utils.DateUtils;

import billing.PaymentService;

/**
 * The payment step of an order (orderguid, orderid, orderprice, ...): it pays the order's price through the
 * payment service. Paid: the page after payment with the order's extras, and RESULT_OK for the caller. Unpaid: a
 * message, and the order stays unpaid.
 */
public class SafePaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_payment);
        final String orderId = getIntent().getStringExtra("orderid");
        final double price = getIntent().getDoubleExtra("orderprice", 0);
        ((TextView) findViewById(R.id.safepay_order)).setText("订单号：" + orderId);
        ((TextView) findViewById(R.id.safepay_price)).setText("￥" + DateUtils.formatMoney(price));
        findViewById(R.id.safepay_commit).setOnClickListener(v -> PaymentService.pay(orderId, price, this::onPaid));
    }

    private void onPaid(boolean paid) {
        if (!paid) {
            showErrorDialog("支付未完成，订单未支付");
            return;
        }
        startActivity(new Intent(this, SuccessPayActivity.class).putExtras(getIntent()));
        setResult(RESULT_OK);
        finish();
    }
}
