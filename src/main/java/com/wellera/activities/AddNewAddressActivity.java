/*
 * Shows an address form and posts it to /userInfo/saveAddress. The form is prefilled from the
 * serialized "changeaddress" extra when "isAddAddress" is false. save checks the required fields
 * in order and shows the first problem as a toast. When the save response arrives, the screen
 * returns RESULT_OK, which the list screen uses to reload. The province field is filled from
 * SelectProvinceActivity's result.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Address;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** Adds a delivery address, or edits "changeaddress" when "isAddAddress" is false; the province comes from the picker. */
public class AddNewAddressActivity extends BaseActivity {

    /**
     * Null when adding a new address; when set, its id goes into the save request.
     */
    private Address editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        // The extra defaults to true, so a caller that leaves it out gets an empty form for a new
        // address.
        if (!getIntent().getBooleanExtra("isAddAddress", true)) {
            editing = (Address) getIntent().getSerializableExtra("changeaddress");
            field(R.id.address_linkman).setText(editing.getLinkman());
            field(R.id.address_mobile).setText(editing.getMobile());
            field(R.id.address_province).setText(editing.getProvince());
            field(R.id.address_city).setText(editing.getCity());
            field(R.id.address_county).setText(editing.getCounty());
            field(R.id.address_detail).setText(editing.getAddress());
            field(R.id.address_zipcode).setText(editing.getZipcode());
            ((CheckBox) findViewById(R.id.address_default)).setChecked("1".equals(editing.getIsdefault()));
        }
        findViewById(R.id.address_province).setOnClickListener(v -> startActivityForResult(new Intent(this, SelectProvinceActivity.class), 2));
        findViewById(R.id.address_save).setOnClickListener(v -> save());
    }

    private TextView field(int id) {
        return findViewById(id);
    }

    /**
     * Values are trimmed, so a field holding only spaces counts as empty.
     */
    private String value(int id) {
        return field(id).getText().toString().trim();
    }

    private void save() {
        // The checks run in this order and only the first failure is shown: an empty name together
        // with a 10-digit mobile reports only 请输入收件人. The mobile check looks at length alone.
        String message = value(R.id.address_linkman).isEmpty() ? "请输入收件人"
                : value(R.id.address_mobile).length() != 11 ? "手机号格式错误，请重新输入"
                : value(R.id.address_province).isEmpty() ? "请选择所在省份"
                : value(R.id.address_detail).isEmpty() ? "请输入详细地址" : null;
        if (message != null) {
            ToastUtils.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // A new address sends an empty id.
        params.put("id", editing == null ? "" : editing.getId());
        params.put("linkman", value(R.id.address_linkman));
        params.put("mobile", value(R.id.address_mobile));
        params.put("province", value(R.id.address_province));
        params.put("city", value(R.id.address_city));
        params.put("county", value(R.id.address_county));
        params.put("address", value(R.id.address_detail));
        params.put("zipcode", value(R.id.address_zipcode));
        // Sent as "1" or "0". When editing, the box starts checked only for an isdefault of
        // exactly "1", so any other value, null included, starts unchecked.
        params.put("isdefault", ((CheckBox) findViewById(R.id.address_default)).isChecked() ? "1" : "0");
        requestApiWithCode(App.baseUrl + "/userInfo/saveAddress", "【发票】保存收货地址", params, 0x1993);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        // The response body is not read; receiving it under 0x1993 is enough to close the form
        // with RESULT_OK.
        if (requestCode == 0x1993) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Only the province text comes back, under the key "adress"; the city and county stay
            // as typed.
            field(R.id.address_province).setText(data.getStringExtra("adress"));
        }
    }
}
