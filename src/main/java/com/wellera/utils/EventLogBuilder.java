package com.wellera.utils;

import android.content.Context;

import com.wellera.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Page-view and event log entries (queued in App.pendingLogs) and their upload to the log URL
 * the server names in getClientInfo (kept in App.avatarUrl).
 */
public class EventLogBuilder {

    public static JSONObject build(Context context, String level, String type, String page, String duration,
                                   String exception, String oid, String ourl, String iid, String iurl,
                                   String title, String url, String pageViewId, String requestOid, String extra) {
        JSONObject log = new JSONObject();
        try {
            log.put("time", DateUtils.now());
            log.put("uid", App.getAccount(context) == null ? "" : App.getAccount(context).getUid());
            log.put("deviceid", App.getDeviceId(context));
            log.put("market", App.channel);
            log.put("level", level);
            log.put("type", type);
            log.put("page", page);
            log.put("duration", duration);
            log.put("exception", exception);
            log.put("oid", oid);
            log.put("ourl", ourl);
            log.put("iid", iid);
            log.put("iurl", iurl);
            log.put("title", title);
            log.put("url", url);
            log.put("page_view_id", pageViewId);
            log.put("request_oid", requestOid);
            log.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return log;
    }

    /**
     * Posts the queued entries as one "logs" form field. On success the sent entries leave the
     * queue; entries added meanwhile stay.
     */
    public static void send(final JSONArray logs) {
        final int count = logs.length();
        HashMap<String, String> params = new HashMap<>();
        params.put("logs", logs.toString());
        HttpUtils.request(App.getInstance(), "EventLogBuilder", App.avatarUrl, "上传日志", params,
                response -> {
                    for (int i = 0; i < count; i++) {
                        logs.remove(0);
                    }
                }, error -> LogUtils.e("EventLogBuilder", error.getMessage()));
    }
}
