// Stand-in for the Gensee SDK (not served here): resolves a recording of a Gensee site. The recording
// id it answers is the recording's address, http://<domain>/vod/<liveId or number>, so the stand-in
// players and downloader can reach it on the stand-in server.
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VodSite {
    /** Error given when the parameters are missing. */
    private static final int ERR_PARAM = -107;

    public interface OnVodListener {
        void onVodObject(String vodId);

        void onVodDetail(VodObject vodObject);

        void onVodErr(int errCode);

        void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more);

        void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnVodListener listener;

    public VodSite(Context context) {
    }

    /** The SDK keeps no global state here, so there is nothing to set up. */
    public static void init(Context context, Object onTaskRet) {
    }

    public static void release() {
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    public void getVodObject(InitParam param) {
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            String id = param == null ? null
                    : (TextUtils.isEmpty(param.getLiveId()) ? param.getNumber() : param.getLiveId());
            if (param == null || TextUtils.isEmpty(param.getDomain()) || TextUtils.isEmpty(id)) {
                listener.onVodErr(ERR_PARAM);
                return;
            }
            String domain = param.getDomain();
            String base = domain.startsWith("http://") || domain.startsWith("https://") ? domain : "http://" + domain;
            listener.onVodObject(base + "/vod/" + id);
        });
    }

    /** Reads the recording's size (a HEAD request, or the file's length for a local path). */
    public void getVodDetail(String vodId) {
        new Thread(() -> {
            long size = 0;
            try {
                if (vodId.startsWith("http://") || vodId.startsWith("https://")) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(vodId).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        size = Math.max(0, conn.getContentLengthLong());
                    }
                    conn.disconnect();
                } else {
                    size = new File(vodId).length();
                }
            } catch (Exception e) {
                size = 0;
            }
            final long storage = size;
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onVodDetail(new VodObject(storage));
                }
            });
        }).start();
    }
}
