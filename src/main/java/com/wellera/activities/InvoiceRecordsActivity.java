/*
 * Lists the user's invoice records. onCreate binds a SimpleAdapter to the shared rows list and
 * sends the request. onJsonResponse appends one map per invoice to rows and notifies the adapter.
 * A tap passes that row's id to InvoiceDetailsActivity.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellera.App;
import com.wellera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's invoices ("开票记录"); a row opens its progress details. */
public class InvoiceRecordsActivity extends BaseActivity {

    /**
     * Indexed by each invoice's integer "state". optInt returns 0 when the field is missing, so
     * such a row shows the first label.
     */
    private static final String[] STATES = {"待审核", "已通过", "已拒绝"};
    /**
     * The adapter and the click listener read this same list, so it must be changed in place and
     * followed by notifyDataSetChanged.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_records);
        ListView list = findViewById(R.id.invoice_records_list);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, InvoiceDetailsActivity.class)
                .putExtra("id", rows.get(position).get("id"))));
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        requestApiWithCode(App.baseUrl + "/userInfo/findInvoiceList", "【发票】开票记录列表", params, 0x1994);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        if (requestCode != 0x1994) {
            return;
        }
        JSONArray list = jsonObject.optJSONArray("list");
        // A missing or non-array "list" leaves list null, and the loop adds nothing.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject invoice = list.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            row.put("id", invoice.optString("id"));
            // For example, receiptName "A" and sumPrice "100" give the title "A  ￥100".
            row.put("title", invoice.optString("receiptName") + "  ￥" + invoice.optString("sumPrice"));
            row.put("detail", invoice.optString("addtime") + "  " + STATES[invoice.optInt("state")]);
            // Rows are appended to any already in the list, not cleared first.
            rows.add(row);
        }
        ((SimpleAdapter) ((ListView) findViewById(R.id.invoice_records_list)).getAdapter()).notifyDataSetChanged();
    }
}
