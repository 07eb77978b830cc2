/*
 * Shows the user's personal card for the current course and lets it be saved or shared to WeChat
 * as an image. onCreate binds the views, requests the card data using course and category IDs from
 * App global state, and onJsonResponse fills in the text, avatar, QR code and background. A remote
 * background is downloaded on a worker thread and handed to imageHandler on the main looper. A
 * long press opens a bottom popup and captures the card's on-screen pixels; the popup buttons
 * write that bitmap to a JPEG and then share it or show its path. showPopup must run before
 * showShareMenu, because the latter looks up its buttons inside popupView.
 */
package com.wellera.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import imageloader.ImageLoader2;

import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.utils.BitmapFileUtil;
import com.wellera.view.CircleNetworkImage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExclusiveCardActivity extends BaseActivity {

    /**
     * The popup and its view are rebuilt on every long press, and the share buttons bind to the
     * newest popupView.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private CardView cardView;
    private LinearLayout cardLayout;
    private LinearLayout popupWxLayout;
    private LinearLayout popupFriendLayout;
    private LinearLayout popupSaveLayout;
    private TextView joinGangText;
    private TextView courseTimeText;
    private TextView questionCountText;
    private CircleNetworkImage avatarImage;
    private TextView nameText;
    private TextView dateText;
    private TextView weekText;
    private TextView weatherText;
    private ImageView qrCodeImage;
    /**
     * Cleared in onResume and read and cleared in onRestart.
     */
    private boolean needsRefresh;
    /**
     * Bound to the main looper so fetchBackground's worker thread can pass its decoded Bitmap in
     * msg.obj for the view updates.
     */
    private final Handler imageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bmp = (Bitmap) msg.obj;
            Drawable drawable = new BitmapDrawable(bmp);
            cardLayout.setBackgroundDrawable(drawable);
            cardLayout.setVisibility(View.VISIBLE);
            super.handleMessage(msg);
        }
    };
    /**
     * True between onResume and onPause.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exclusive_card);
        initFields();
        // Must follow initFields, because both the card setup and the response handling use the
        // bound views.
        loadCardInfo();
        setupLongPress();
    }

    private void setupLongPress() {
        cardLayout.setOnLongClickListener(this::onCardLongClicked);
    }

    /**
     * Returning true consumes the long press.
     */
    private boolean onCardLongClicked(View v) {

        showPopup();
        showShareMenu();

        return true;
    }

    private void showShareMenu() {

        // One capture and one millisecond-based name are shared by all three buttons, so repeated
        // taps in the same popup write to the same "/<millis>.jpg" name.
        Bitmap bmp = captureCard(MyExclusiveCardActivity.this);
        String filename = String.valueOf(System.currentTimeMillis());

        popupWxLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_wx);
        popupFriendLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_friend);
        popupSaveLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_save);
        popupWxLayout.setOnClickListener(v -> {
            shareToWeChat(bmp, filename);
        });
        popupFriendLayout.setOnClickListener(v -> {
            shareToMoments(bmp, filename);
        });
        popupSaveLayout.setOnClickListener(v -> {
            saveCard(bmp, filename);
        });

    }

    private void shareToWeChat(Bitmap bmp, String filename) {
        // Empty title and description make shareWebpage treat the saved file path as a local
        // image; flag 0 targets a chat session.
        shareWebpage(0, BitmapFileUtil.saveBitmap(context, bmp, "/" + filename + ".jpg"), "", "", 0);
    }

    private void shareToMoments(Bitmap bmp, String filename) {
        // Flag 1 targets the timeline instead of a chat session.
        shareWebpage(1, BitmapFileUtil.saveBitmap(context, bmp, "/" + filename + ".jpg"), "", "", 0);
    }

    private void saveCard(Bitmap bmp, String filename) {
        // The toast shows whatever path saveBitmap returns.
        String savedPath = BitmapFileUtil.saveBitmap(context, bmp, "/" + filename + ".jpg");
        Toast.makeText(context, "保存至" + savedPath, Toast.LENGTH_SHORT).show();
    }

    private void showPopup() {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);
        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_layout);
        // The whole popup fades in while its inner layout slides up from the bottom.
        popupView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in));
        layout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The popup is full screen width and half of the screen width tall; on a 1080-pixel-wide
        // screen that is 1080×540.
        popupWindow = new PopupWindow(popupView, dm.widthPixels, getScreenWidth(this) / 2);

        // Focus, outside touch and a non-null background together let a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The window is dimmed while the popup is open, and the dismiss listener restores full
        // opacity.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });


        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 设置背景灰色程度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window; 1 is fully opaque.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    private static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void loadCardInfo() {
        // An alpha of 150 out of 255 leaves the black card background about 59% opaque.
        cardView.setCardBackgroundColor(Color.BLACK);
        cardView.getBackground().setAlpha(150);

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("market", App.channel);
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("from", "androidapp");
        // These come from the same App fields that the course detail screen writes when a row is
        // tapped.
        postParams.put("courseid", App.getInstance().currentCourse.getId());
        postParams.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));

        String url = App.baseUrl + "/fanli/getBusinessCard";

        requestApiWithCode(url, "【推荐有礼】获取专属名片", postParams, 0x00001213);
    }

    private void initFields() {
        cardLayout = (LinearLayout) findViewById(R.id.exclusive_card_layout);
        joinGangText = (TextView) findViewById(R.id.exclusive_join_gang);
        courseTimeText = (TextView) findViewById(R.id.course_time);
        questionCountText = (TextView) findViewById(R.id.cumulative_question);
        avatarImage = (CircleNetworkImage) findViewById(R.id.exclusive_card_image);
        nameText = (TextView) findViewById(R.id.exclusive_card_name);
        dateText = (TextView) findViewById(R.id.exclusive_card_date);
        weekText = (TextView) findViewById(R.id.exclusive_card_week);
        weatherText = (TextView) findViewById(R.id.exclusive_card_weather);
        qrCodeImage = (ImageView) findViewById(R.id.exclusive_card_qrcode);
        cardView = (CardView) findViewById(R.id.exclusive_card_view);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int code) {
        super.onJsonResponse(json, code);
        // getString throws when a key is missing, and the catch ends the update there; for
        // example, a missing "dayOfWeek" leaves the week, avatar, QR code and background unset.
        if (code == 0x00001213 && json != null) {
            try {
                joinGangText.setText(json.getString("regDay"));
                courseTimeText.setText(json.getString("watchVideoTime"));
                questionCountText.setText(json.getString("shuatiNum"));
                nameText.setText(json.getString("nickName"));
                // The date comes from the device clock, not the response, formatted like
                // 2024/01/31.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                String date = dateFormat.format(new Date());
                dateText.setText(date);
                weekText.setText(json.getString("dayOfWeek"));
                String bgImg = json.getString("bgImg");
                avatarImage.setImageUrl(json.getString("icon"), App.imageLoader);
                ImageLoader2.with(context).load(json.getString("qrcode")).skipMemoryCache(true).into(qrCodeImage);

                // On this path the card is made visible with the bundled background. On the
                // download path only imageHandler makes it visible, and a non-200 reply or an IO
                // error never reaches that handler.
                if (TextUtils.isEmpty(bgImg.trim())) {
                    cardLayout.setVisibility(View.VISIBLE);
                    cardLayout.setBackgroundResource(R.mipmap.my_exclusive_card_background);
                } else {
                    loadBackground(bgImg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadBackground(String bgImg) {
        // The download runs on its own thread because Android does not allow network access on the
        // main thread.
        new Thread(() -> fetchBackground(bgImg)).start();
    }

    private void fetchBackground(String bgImg) {
        try {
            URL url = new URL(bgImg);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // A connection that is not made within 5 seconds fails with an IOException, which
                // the outer catch prints.
                conn.setConnectTimeout(5000);
                int code = conn.getResponseCode();
                if (200 == code) {
                    try (InputStream inputStream = conn.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        Message message = imageHandler.obtainMessage();
                        message.obj = bitmap;
                        imageHandler.sendMessage(message);
                    }
                }
            } finally {
                // The connection is closed in every case, including when reading or decoding
                // throws.
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops the card from the window's drawing cache using the card's screen position and size;
     * for example, a 1000×600 card at (40, 300) takes pixels 40–1040 across and 300–900 down.
     * Bitmap.createBitmap throws if that rectangle goes past the cache bounds.
     */
    public Bitmap captureCard(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        view.setDrawingCacheEnabled(true);
        int[] location = new int[2];
        cardLayout.getLocationOnScreen(location);

        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), location[0], location[1], cardLayout.getWidth(), cardLayout.getHeight());
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 分享到微信的好友或朋友圈
     *
     * @param flag        分享目标场景（0:微信好友,1:微信朋友圈）
     * @param url         链接；标题和描述都为空时为本地图片路径
     * @param title       标题
     * @param description 描述
     * @param thumbId     缩略图资源 id，为 0 时使用应用图标
     */
    public void shareWebpage(int flag, String url, String title, String description, int thumbId) {

        // If the WeChat client is missing, an error dialog is shown and no request is built.
        if (!isWeChatInstalled()) {
            showErrorDialog("安装微信客户端方可分享");
            return;
        }
        WXWebpageObject webpage = null;
        WXMediaMessage msg;
        // With both title and description empty the message carries an image read from the path in
        // url; otherwise it is a webpage link with a thumbnail.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            // If the file cannot be decoded, attachImage returns without setting mediaObject and
            // the request is still sent.
            attachImage(msg, url);
        } else {
            webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            if (thumbId == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), thumbId);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond value gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only flag 0 selects a chat session; any other value selects the timeline.
        req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private boolean isWeChatInstalled() {
        // A separate API instance is created and registered with WxConfig.pendingPath only to
        // check whether the client is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(WxConfig.pendingPath);
        return api.isWXAppInstalled();

    }

    private void attachImage(WXMediaMessage msg, String url) {
        Bitmap bmp = null;
        try (FileInputStream in = new FileInputStream(url)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        msg.mediaObject = new WXImageObject(bmp);
        // The thumbnail is forced to 150×150 without keeping the aspect ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (needsRefresh) {
            // The flag is reset before the delayed post, so a later restart does not post again
            // unless it is set once more.
            needsRefresh = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed) {

                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        needsRefresh = false;

        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
