package com.wellera.activities;

/** A screen the app starts; no first-commit file holds its content. */
public class SignAgreementDetailsActivity extends BaseActivity {
}
