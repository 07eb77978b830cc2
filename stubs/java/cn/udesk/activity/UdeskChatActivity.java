// Stand-in for the Udesk customer-service SDK (not served here).
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The chat screen entryChat opens; it shows the customer's nickname. */
public class UdeskChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("nick_name"));
        setContentView(title);
    }
}
