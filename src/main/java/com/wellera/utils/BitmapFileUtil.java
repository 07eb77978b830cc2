package com.wellera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wellera.activities.BaseActivity;
import com.wellera.view.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving a bitmap as a file and sharing a link to WeChat.
 */
public class BitmapFileUtil {

    /**
     * Writes bitmap as JPEG under the app's external files directory (internal files when there
     * is none) with the given name ("/x.jpg"); returns the file path, or null when it failed.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = new File(dir.getPath() + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a link card (title, description, icon as thumbnail) to a WeChat chat.
     */
    public static void share(Context context, String url, String title, String description, int iconResId) {
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(context, "安装微信客户端方可分享", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), iconResId);
        if (thumb != null) {
            msg.setThumbImage(thumb);
            thumb.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseActivity.wxApi.sendReq(req);
    }
}
