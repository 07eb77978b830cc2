/*
 * Shows the order list for one state at a time. The tab taps call loadOrders with "0" or "1",
 * which recolours the two tabs and requests that state. onJsonResponse replaces rows with each
 * order's title and price and notifies the adapter that onCreate bound to rows.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's orders in two tabs: 待支付 (state 0) and 已支付 (state 1). */
public class MyOrderActivity extends BaseActivity {

    /**
     * The adapter reads this same list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        ((ListView) findViewById(R.id.my_order_list)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "price"}, new int[]{android.R.id.text1, android.R.id.text2}));
        findViewById(R.id.my_order_unpaid).setOnClickListener(v -> loadOrders("0"));
        findViewById(R.id.my_order_paid).setOnClickListener(v -> loadOrders("1"));
        // Opens on the unpaid tab.
        loadOrders("0");
    }

    private void loadOrders(String state) {
        ((TextView) findViewById(R.id.my_order_unpaid)).setTextColor(getResources().getColor("0".equals(state)
                ? R.color.theme_title_tab_checked : R.color.theme_title_tab_unchecked));
        ((TextView) findViewById(R.id.my_order_paid)).setTextColor(getResources().getColor("1".equals(state)
                ? R.color.theme_title_tab_checked : R.color.theme_title_tab_unchecked));
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("state", state);
        requestApiWithCode(App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        // Clearing first makes each reply replace the previous tab's list instead of adding to it.
        rows.clear();
        JSONArray list = jsonObject.optJSONArray("list");
        // A missing "list" leaves the view empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            Map<String, String> row = new HashMap<>();
            row.put("title", list.optJSONObject(i).optString("title"));
            // For example, price "99" shows as "¥99".
            row.put("price", "¥" + list.optJSONObject(i).optString("price"));
            rows.add(row);
        }
        ((SimpleAdapter) ((ListView) findViewById(R.id.my_order_list)).getAdapter()).notifyDataSetChanged();
    }
}
