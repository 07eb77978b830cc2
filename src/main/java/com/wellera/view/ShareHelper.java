/*
 * Holds a bottom popup with three text options: WeChat chat, WeChat Moments and cancel. share()
 * stores the page data and shows the popup; a click on a scene option then reads those fields in
 * send. The WeChat API object comes from a static field on BaseActivity and is checked each time
 * before sending.
 */
package com.wellera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wellera.R;
import com.wellera.activities.BaseActivity;

/**
 * The share panel: it slides up at the bottom of the screen's root view and sends a web page to a
 * WeChat chat or to WeChat Moments.
 */
public class ShareHelper {

    private final Activity activity;
    private final PopupWindow popup;
    private int shareRootId;
    private String url;
    private String title;
    private String description;
    private Bitmap thumb;

    public ShareHelper(Context context) {
        // The context must be an Activity; any other context fails this cast.
        this.activity = (Activity) context;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.addView(option(R.string.share_wechat_friend, v -> send(SendMessageToWX.Req.WXSceneSession)));
        panel.addView(option(R.string.share_wechat_moments, v -> send(SendMessageToWX.Req.WXSceneTimeline)));
        panel.addView(option(R.string.share_cancel, v -> dismiss()));
        // The popup is focusable. With a transparent background and outside touches enabled, a tap
        // outside closes it.
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    /** The id of the view the panel shows at the bottom of. */
    public void setShareRoot(int viewId) {
        this.shareRootId = viewId;
    }

    public void share(String url, String title, String description, Bitmap thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        // If the id is unset or not found in the current layout, the popup falls back to the
        // window's decor view.
        View root = activity.findViewById(shareRootId);
        if (root == null) {
            root = activity.getWindow().getDecorView();
        }
        popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * Builds one option row: 14dp padding, centered grey text, and the given click action.
     */
    private TextView option(int textRes, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#333333"));
        view.setText(textRes);
        view.setOnClickListener(listener);
        return view;
    }

    private void send(int scene) {
        // The popup is dismissed before the checks, so it closes even when sharing cannot go on.
        dismiss();
        // A missing API object or a missing WeChat app both end in a short toast, and nothing is
        // sent.
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(activity, R.string.share_wechat_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            // The thumbnail is scaled to a 120×120 square; the aspect ratio is not kept.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each request's transaction tag distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        BaseActivity.wxApi.sendReq(req);
    }
}
