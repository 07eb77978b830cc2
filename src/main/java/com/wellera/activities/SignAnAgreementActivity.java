/*
 * Collects the signer's details and checks the four required fields. It then passes all eight
 * trimmed values as extras to AgreementDetailsActivity, which it opens for a result. Whatever
 * result comes back, this screen then closes.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.view.ToastUtils;

/** 签署协议: the signer's details that AgreementDetailsActivity fills into the course's agreement, then that screen to sign. */
public class SignAnAgreementActivity extends BaseActivity {
    /**
     * The eight inputs whose trimmed text becomes the extras of the matching names; kaoqiEdit
     * feeds "kaoqi".
     */
    private EditText linkmanEdit, idcardTypeEdit, idcardEdit, mobileEdit, emailEdit, addressEdit, zipEdit, kaoqiEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_an_agreement_activity);
        linkmanEdit = findViewById(R.id.linkman_et);
        idcardTypeEdit = findViewById(R.id.idcardtype_et);
        idcardEdit = findViewById(R.id.idcard_et);
        mobileEdit = findViewById(R.id.mobile_et);
        emailEdit = findViewById(R.id.email_et);
        addressEdit = findViewById(R.id.address_et);
        zipEdit = findViewById(R.id.zip_et);
        kaoqiEdit = findViewById(R.id.kaoqi_et);
        // The mobile field starts out filled with the account's username.
        mobileEdit.setText(App.getAccount(context).getUsername());
        findViewById(R.id.next_tv).setOnClickListener(v -> openAgreement());
    }

    private void openAgreement() {
        // the agreement is signed for these; its text also shows them
        for (EditText required : new EditText[]{linkmanEdit, idcardTypeEdit, idcardEdit, mobileEdit}) {
            // Fields are checked in order: name, id type, id number, mobile. The first empty one
            // shows its own hint as the toast and stops the step. Email, address, zip and kaoqi
            // may stay empty.
            if (TextUtils.isEmpty(text(required))) {
                ToastUtils.makeText(context, required.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent intent = new Intent(this, AgreementDetailsActivity.class)
                .putExtra("courseId", getIntent().getStringExtra("courseId")).putExtra("from", "androidapp")
                .putExtra("linkman", text(linkmanEdit)).putExtra("idcardtype", text(idcardTypeEdit))
                .putExtra("idcard", text(idcardEdit)).putExtra("mobile", text(mobileEdit)).putExtra("email", text(emailEdit))
                .putExtra("address", text(addressEdit)).putExtra("zip", text(zipEdit)).putExtra("kaoqi", text(kaoqiEdit));
        // Request code 1 is not checked when the result arrives.
        startActivityForResult(intent, 1);
    }

    private static String text(EditText edit) {
        // Because of the trim, a field holding only spaces counts as empty.
        return edit.getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancel, leads to the finish below.
        super.onActivityResult(requestCode, resultCode, data);
        finish(); // the lists that opened this reload when they show again
    }
}
