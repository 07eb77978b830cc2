// Stand-in for the Udesk customer-service SDK (not served here).
package cn.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.udesk.activity.UdeskChatActivity;
import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final UdeskSDKManager instance = new UdeskSDKManager();
    private String domain;
    private String appKey;
    private String appId;

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    public void initApiKey(Context context, String domain, String appKey, String appId) {
        this.domain = domain;
        this.appKey = appKey;
        this.appId = appId;
    }

    /** Opens the customer-service chat screen for the customer with this sdk token. */
    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        Intent intent = new Intent(context, UdeskChatActivity.class);
        intent.putExtra("sdk_token", sdkToken);
        if (config != null && config.defaultUserInfo != null)
            intent.putExtra("nick_name", config.defaultUserInfo.get("nick_name"));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
