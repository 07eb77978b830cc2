/*
 * Shows a waiting screen that turns a free live lesson id into an opened live or replay room.
 * loadVideoList asks getFreeVideoList for the lesson given as vid, takes the first entry's Id as
 * channelNumber along with its Title, and only then calls loadVideoDetail, which needs that Id.
 * The detail reply picks the room screen by livesource, fills it with the room settings from the
 * parameters JSON and opens it two seconds later, closing this screen. A nonzero errcode shows the
 * server message in a dialog whose button closes the screen.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.utils.HttpUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;
import com.wellera.zhanshi.activity.LiveChatRoomActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeLiveExcessiveActivity extends BaseActivity {

    /**
     * Lesson id from the caller, sent as termid to look up the lesson's video entry.
     */
    private String vid;
    private String videoTitle;
    private String courseId;
    /**
     * Id of the first video entry; loadVideoList sets it and loadVideoDetail sends it as vid.
     */
    private String channelNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_listening_live_excessive);
        readIntentExtras(getIntent());
        setupCloseButton();
        loadVideoList();
    }

    /**
     * 读取 Intent 参数
     */
    private void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        vid = intent.getStringExtra("vid");
        videoTitle = intent.getStringExtra("videoTitle");
    }


    /**
     * 设置关闭按钮点击事件
     */
    private void setupCloseButton() {
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing goes through the same path as the system back key.
                onBackPressed();
            }
        });
    }

    private void loadVideoList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("termid", vid);

        HttpUtils.request(context, logTag, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // optInt falls back to 0 when errcode is absent; a nonzero code or a
                            // missing list ends here without any message.
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0 && obj.has("list")) {
                                JSONArray jsonArray = obj.optJSONArray("list");
                                // Only the first entry is read; with an empty list, neither
                                // channelNumber is set nor the detail request made.
                                if (jsonArray.length() > 0) {
                                    JSONObject json = (JSONObject) jsonArray.get(0);
                                    channelNumber = json.optString("Id");
                                    // Replaces the intent's title with the entry's
                                    // Title. optString gives an empty string when that key is
                                    // absent.
                                    videoTitle = json.optString("Title");
                                    //获取视频详情
                                    loadVideoDetail();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取视频详情
     */
    private void loadVideoDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("vid", channelNumber);
        params.put("courseid", courseId);

        HttpUtils.request(context, logTag, App.baseUrl + "/video/getFreeVideoDetail", "【免费试听】获取新版试听视频地址",
                params, new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0) {
                                String videocode = obj.optString("videocode");
                                String kejianurl = obj.optString("kejianurl");
                                String livesource = obj.optString("livesource");
                                //上课试听直播界面
                                Intent intent = null;
                                // livesource "2" opens the live chat room with the video code and
                                // the courseware URL; "3" opens the BJY replay room, which takes
                                // the courseware URL under the key kejian.
                                if (TextUtils.equals("2", livesource)) {
                                    intent = new Intent(context, LiveChatRoomActivity.class);
                                    intent.putExtra("videocode", videocode).putExtra("kejianurl", kejianurl);
                                } else if (TextUtils.equals("3", livesource)) {
                                    intent = new Intent(context, BJYReplayChatRoomActivity.class);
                                    intent.putExtra("kejian", kejianurl);
                                } else {
                                    // Any other livesource returns without starting anything,
                                    // which leaves this screen open.
                                    return;
                                }
                                // parameters is a JSON string inside the reply; when it is absent,
                                // optString gives an empty string, new JSONObject throws, and the
                                // catch below ends the flow without navigating.
                                String parameters = obj.optString("parameters");
                                JSONObject parameterJson = new JSONObject(parameters);
                                String roomid = null, token = null, videoid = null;
                                // Keys missing from parameters stay null and are passed as null
                                // extras.
                                if (parameterJson.has("roomid"))
                                    roomid = parameterJson.optString("roomid");
                                if (parameterJson.has("token"))
                                    token = parameterJson.optString("token");
                                if (parameterJson.has("videoid"))
                                    videoid = parameterJson.optString("videoid");
                                // Fixed extras mark the room as a free trial: islisten, audition
                                // and isBuy are true, module is the same 99999 the player screen
                                // uses, and sharing is off.
                                intent.putExtra("islisten", true).putExtra("roomid", roomid).
                                        putExtra("token", token).putExtra("videoid", videoid).
                                        putExtra("channelnumber", channelNumber).putExtra("courseId", courseId).
                                        putExtra("module", "99999").putExtra("isBuy", true).
                                        putExtra("commodityId", "").putExtra("banxing", "").
                                        putExtra("videoTitle", videoTitle).putExtra("audition", true).
                                        putExtra("isShare", false).putExtra("modelTitle", "");

                                final Intent finalIntent = intent;
                                // The room opens 2000 ms later through the handler inherited from
                                // BaseActivity; finish then removes this screen, so going back
                                // from the room skips it.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(finalIntent);
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                String errmsg = obj.optString("errmsg");
                                // Shows the server's errmsg, and either dialog button closes this
                                // screen because the index is not checked.
                                showErrorDialogWithListener(errmsg, new ConfirmDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int index, View anchor) {
                                        finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }
}
