// Stand-in for the Udesk customer-service SDK (not served here).
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the Udesk web page given as "welcome_url". */
public class UdeskWebViewUrlAcivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("welcome_url");
        if (url != null)
            webView.loadUrl(url);
    }
}
