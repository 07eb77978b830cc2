/*
 * Loads the user's addresses from /userInfo/findAddressList into an AddressAdapter, and reloads
 * them when the add screen returns RESULT_OK. Tapping a row ends the screen with RESULT_OK,
 * returning the address's zip code, contact name, mobile number and one string that joins
 * province, city, county and street.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import app.adapter.AddressAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Address;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/** The user's delivery addresses: add or edit one; a tapped address goes back to the caller. */
public class AddAddressActivity extends BaseActivity {

    /** The page that opened the address list ("frompage"); the edit screen is told it too. */
    public String fromPage;
    /**
     * Given to the adapter once; each load clears and refills this same list, so the adapter sees
     * the change.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        fromPage = getIntent().getStringExtra("frompage");
        ListView list = findViewById(R.id.address_list);
        list.setAdapter(new AddressAdapter(this, addresses));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Address address = addresses.get(position);
            // The parts are joined with no separator: province "A", city "B", county "C" and
            // street "D" give "ABCD". The key is spelled "adress".
            setResult(RESULT_OK, new Intent().putExtra("zipcode", address.getZipcode()).putExtra("linkman", address.getLinkman())
                    .putExtra("adress", address.getProvince() + address.getCity() + address.getCounty() + address.getAddress())
                    .putExtra("phonenumber", address.getMobile()));
            finish();
        });
        // Request code 1 marks the add screen; only that code together with RESULT_OK triggers a
        // reload.
        findViewById(R.id.address_add).setOnClickListener(v -> startActivityForResult(new Intent(this, AddNewAddressActivity.class)
                .putExtra("isAddAddress", true).putExtra("frompage", fromPage), 1));
        loadAddresses();
    }

    private void loadAddresses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        requestApiWithCode(App.baseUrl + "/userInfo/findAddressList", "【发票】获取收货地址列表", params, 0x1992);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        if (requestCode == 0x1992) {
            addresses.clear();
            // Clear followed by addAll replaces the rows in place, which keeps the list the
            // adapter holds.
            addresses.addAll(new Gson().<ArrayList<Address>>fromJson(jsonObject.optString("list"), new TypeToken<ArrayList<Address>>() {}.getType()));
            ((AddressAdapter) ((ListView) findViewById(R.id.address_list)).getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }
}
