package com.wellera.activities;

/**
 * Stand-in for the payment step (a billing service, not rebuilt here): it charges nothing and, when left, hands
 * back RESULT_CANCELED, so an order paid through it stays unpaid.
 */
public class SafePaymentActivity extends BaseActivity {
}
