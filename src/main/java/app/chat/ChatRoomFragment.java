/*
 * Shows the chat panel of a live or replayed course. For live and preview sessions,
 * fetchChatRoomToken gets a token over HTTP and loginIm signs in to the IM SDK. On success,
 * handler message 7 runs initChatRoom, which joins the group named roomId (or tries to create it),
 * loads recent history and starts receiving new messages. Each IM message becomes a Chatlog
 * through an asynchronous sender-profile lookup and is added to chatAdapter. Replays with
 * liveSource "1" page server chat logs into a pull-to-refresh list, while liveSource "2" shows
 * ChatMsg items pushed in through addMessages. The shared atBottom flag, kept current by the
 * scroll listener, decides whether each update jumps to the last row.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ChatMsgAdapter;
import adapter.ChatRoomAdapter;
import emoji.EmojiManager;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.bean.Chatlog;
import com.wellera.fragments.BaseFragment;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.emojiUtil.EmojiconTextView;
import com.wellera.view.MyListView;
import com.wellera.view.ToastUtils;
import com.wellera.view.xlist.XListView;
import com.wellera.zhanshi.activity.ZhanShiChatDialogActivity;
import com.wellera.zhanshi.view.ZhanShiChatHolder;
import com.gensee.entity.ChatMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMProfileSystemElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, pull-list listener and IM message listener, so all three kinds
 * of callback land in the methods below and share the same fields.
 */
public class ChatRoomFragment extends BaseFragment implements View.OnClickListener, XListView.XListViewListener, TIMMessageListener {
    private ScrollView scrollView;

    private MyListView roomListView;
    private XListView otherListView;
    private EmojiconTextView roomEmptyText;
    private EmojiconTextView roomEmptyTextAlt;
    private EditText inputText;
    private ImageView consultButton;
    private ChatMsgAdapter roomAdapter;
    private ChatRoomAdapter chatAdapter;
    private RelativeLayout goBuyLayout;
    private TextView banxingText, goBuyText;

    /**
     * Counts failed IM logins. Failures at counts 0 to 3 refetch the token, so there are at most
     * four retries and the fifth failure ends in the error path. The count is never reset.
     */
    private int joinRetryCount = 0;

    /**
     * One-based page number sent as pageindex. onRefresh resets it to 1 and onLoadMore increments
     * it; a failed request steps it back so the same page is asked for again.
     */
    private int pageIndex = 1;
    private int pageSize = 50;

    /**
     * Only read after the last login failure: the exit dialog appears only when this is zero or
     * negative.
     */
    private long distance;
    private Long genseeUid;
    /**
     * isLive or isLivePreview selects the IM chat path. audition, isBuy and courseType together
     * decide whether the input box or the buy banner is shown.
     */
    private boolean isLive, isLivePreview, isBuy, audition;
    private String nickName, icon;
    private String roomId;
    private String channelNumber;
    private String title;
    /**
     * Sent as bjy_uid only while non-empty.
     */
    private String bjyUid = "";
    private String beginTime, endTime, commodityId, courseId, courseType;

    public static boolean enabled = true;
    private String liveSource;
    private String salerUid;

    /**
     * Static, so it outlives this fragment. It grows by one entry for each IM message handed to
     * appendMessage, from history and from live delivery.
     */
    public static List<TIMMessage> sMessages = new ArrayList<>();

    /**
     * Backs roomAdapter in liveSource "2" replays. It is filled only through addMessages, which
     * also removes duplicates from it.
     */
    private List<ChatMsg> messages = new ArrayList<>();
    /**
     * Holds only the page most recently parsed from getchatlog, replaced on each response; the
     * rows shown accumulate inside chatAdapter.
     */
    private List<Chatlog> chatLogs = new ArrayList<>();

    /**
     * Created lazily by getConversation, so roomId must be set before first use.
     */
    private TIMConversation conversation;
    private PrefsHelper prefsHelper;

    /**
     * Copies the launch arguments into fields. The title is cut to its first four characters: for
     * example "直播课程讲解" becomes "直播课程", which is the name later given to a newly created group. It
     * also registers this instance in ZhanShiChatHolder.instance so other code can reach it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            distance = getArguments().getLong("distance");
            isLive = getArguments().getBoolean("isLive");
            isLivePreview = getArguments().getBoolean("isLivePreview");
            genseeUid = getArguments().getLong("gensee_uid");
            liveSource = getArguments().getString("livesource");
            nickName = getArguments().getString("liveNickName");
            icon = getArguments().getString("icon");
            channelNumber = getArguments().getString("channelnumber");
            roomId = getArguments().getString("roomid");
            title = getArguments().getString("title");
            beginTime = getArguments().getString("begintime");
            endTime = getArguments().getString("endtime");
            isBuy = getArguments().getBoolean("isBuy", false);
            commodityId = getArguments().getString("commodityId");
            courseId = getArguments().getString("courseId");
            courseType = getArguments().getString("banxing");
            audition = getArguments().getBoolean("audition", false);
            if (title.length() > 4)
                title = title.substring(0, 4);
        }
        ZhanShiChatHolder.instance = this;
    }

    /**
     * Redraws whichever adapters exist, so any rows added while the fragment was not in the
     * foreground are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (roomAdapter != null)
            roomAdapter.notifyDataSetChanged();
        if (chatAdapter != null)
            chatAdapter.notifyDataSetChanged();
    }

    /**
     * The message listener is removed first so no more IM deliveries reach this fragment. For live
     * sessions with a roomId and a logged-in user, it then quits the group and calls logout right
     * away, without waiting for the quit callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(this);
        if (isLive || isLivePreview) {
            if (!"".equals(roomId) && TIMManager.getInstance().getLoginUser() != null) {
                TIMGroupManager.getInstance().quitGroup(roomId, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtils.e(pageName, "quitGroup onError code: " + i + " s: " + s);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.e(pageName, "quitGroup onSuccess");
                    }
                });
                TIMManager.getInstance().logout(null);
            }
        }
    }

    /**
     * bindViews must run first because both loading paths write into the views and adapters it
     * sets up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat, container, false);
        bindViews(root);
        // Live and preview sessions start the token, login and join chain. Replays request the
        // first page of server chat logs when liveSource is "1".
        if (isLive || isLivePreview)
            fetchChatRoomToken();
        else if (!isLive && !isLivePreview) {
            if ("1".equals(liveSource) || "3".equals(roomListView))
                loadChatLog();
        }
        return root;
    }

    /**
     * Starts true so the first load scrolls to the end. It is written by scrollListener and read
     * by refreshAndScroll, scrollRunnable and the adapter observer.
     */
    public boolean atBottom = true;
    public boolean inChatDialog = false;

    /**
     * Chooses one of three layouts and builds the bottom bar.
     */
    private void bindViews(View root) {
        scrollView = root.findViewById(R.id.scrollview);

        roomListView = root.findViewById(R.id.chat_room_lv);
        otherListView = root.findViewById(R.id.chat_other_lv);

        roomEmptyText = root.findViewById(R.id.chat_room_emo);
        // Both empty views get the same text followed by EmojiManager.emojis[5], so that array
        // must hold at least six entries.
        roomEmptyText.setText("聊天室暂无消息" + EmojiManager.emojis[5].getText());
        roomEmptyTextAlt = root.findViewById(R.id.chat_room_emo2);
        roomEmptyTextAlt.setText("聊天室暂无消息" + EmojiManager.emojis[5].getText());
        inputText = root.findViewById(R.id.chat_room_input_text);
        // liveSource "2" replays use roomListView with a ChatMsgAdapter. liveSource "1" replays
        // hide the scroll view and use otherListView with a ChatRoomAdapter, with pull in both
        // directions routed to onRefresh and onLoadMore. Live sessions only get a hint here; their
        // adapter is attached later in initChatRoom.
        if (!isLive && !isLivePreview && TextUtils.equals("2", liveSource)) {
            root.findViewById(R.id.id_tv_list_tip).setVisibility(View.GONE);
            roomListView.setEmptyView(roomEmptyTextAlt);
            roomAdapter = new ChatMsgAdapter(context, messages);
            roomListView.setAdapter(roomAdapter);
            inputText.setHint("回放课程不支持留言");
        } else if (!isLive && !isLivePreview && TextUtils.equals(liveSource, "1")) {
            otherListView.setEmptyView(roomEmptyText);
            scrollView.setVisibility(View.GONE);
            otherListView.setVisibility(View.VISIBLE);
            otherListView.setPullLoadEnable(true);
            otherListView.setPullRefreshEnable(true);
            otherListView.setXListViewListener(this);
            chatAdapter = new ChatRoomAdapter(context, this);
            otherListView.setAdapter(chatAdapter);
            inputText.setHint("回放课程不支持留言");
        } else {
            inputText.setHint("别憋着了，但说无妨~ ");
        }
        // The listener is attached in every mode, and it is the only thing that updates atBottom.
        roomListView.setOnScrollListener(scrollListener);
        inputText.setOnClickListener(this);
        consultButton = root.findViewById(R.id.btn_consult);
        consultButton.setOnClickListener(this);
        goBuyLayout = root.findViewById(R.id.chatroom_go_buy_Rl);
        banxingText = root.findViewById(R.id.chatroom_banxing_tv);
        goBuyText = root.findViewById(R.id.chatroom_go_buy_tv);
        banxingText.setText(courseType);
        goBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CourseCatalogueActivity.class).putExtra("commodityId", commodityId).putExtra("courseId", courseId));
            }
        });
        // The buy banner replaces the input box only when audition is true, isBuy is false and
        // courseType is non-empty. For example, an audition with courseType "A" and no purchase
        // shows the banner, while the same audition with an empty courseType shows the input box.
        if (audition) {
            if (isBuy || TextUtils.isEmpty(courseType)) {
                root.findViewById(R.id.chat_input_box_ll).setVisibility(View.VISIBLE);
                goBuyLayout.setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.chat_input_box_ll).setVisibility(View.GONE);
                goBuyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            root.findViewById(R.id.chat_input_box_ll).setVisibility(View.VISIBLE);
            goBuyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the input box opens the full chat dialog only in live or preview sessions; replays
     * just show a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_consult:
                openConsult();
                break;
            case R.id.chat_room_input_text:
                if (isLive || isLivePreview) {
                    // The flag is set before the dialog opens; the dialog clears it when it closes.
                    inChatDialog = true;
                    startActivity(new Intent(getActivity(), ZhanShiChatDialogActivity.class));
                } else {
                    ToastUtils.makeText(context, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens the customer-service chat SDK with user info built from the current account. The
     * account uid serves as both the sdk_token field and the customer id passed to entryChat.
     */
    private void openConsult() {
        Map<String, String> info = new HashMap<>();
        info.put("sdk_token", App.getAccount(context).getUid());
        info.put("nick_name", App.getAccount(context).getNickname());
        info.put("cellphone", App.getAccount(context).getUsername());
        info.put("description", "用户" + App.getAccount(context).getUsername());
        UdeskConfig.Builder config = new UdeskConfig.Builder();
        config.setdefaultUserInfo(info);
        UdeskSDKManager.getInstance().entryChat(context, config.build(), App.getAccount(context).getUid());
    }

    /**
     * Only roomAdapter is refreshed, and it exists only in liveSource "2" replays.
     */
    public void refreshAdapter() {
        if (roomAdapter != null)
            roomAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the new items, then removes later duplicates across the whole list, keeping the
     * earliest. Two items are duplicates when they have the same content and the same sender. For
     * example, [A/u1, B/u2] plus [A/u1, C/u3] becomes [A/u1, B/u2, C/u3].
     */
    public void addMessages(List<ChatMsg> newMsg) {
        messages.addAll(messages.size(), newMsg);
        // The inner loop walks down from the end, so removing index j never shifts an index it has
        // yet to visit. The work grows with the square of the list size.
        for (int i = 0; i < messages.size(); i++) {
            for (int j = messages.size() - 1; j > i; j--) {
                if (TextUtils.equals(messages.get(i).getContent(), messages.get(j).getContent()) && TextUtils.equals(messages.get(i).getSender(), messages.get(j).getSender())) {
                    messages.remove(j);
                }
            }
        }
        // The redraw and scroll are posted through the handler rather than run inline.
        handler.post(() -> refreshAndScroll());
    }

    /**
     * Scrolls to the end only when the user was already at the bottom and the adapter, list view
     * and messages all exist; otherwise only the redraw happens.
     */
    private void refreshAndScroll() {
        refreshAdapter();
        if (atBottom) {
            try {
                if (context != null) {
                    if (roomAdapter != null && roomListView != null) {
                        if (messages != null && messages.size() > 0) {
                            roomListView.setSelection(messages.size());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Marks the list as at the bottom when the last row is visible.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first=40, visible=10, total=50 gives 50 == 50, so the list is at the
            // bottom. first=30 gives 40, so it is not. An empty list counts as not at the bottom.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        }
    };

    /**
     * Pull-down refresh: goes back to page 1, re-enables load-more (an empty page turns it off),
     * clears the adapter through reload, then fetches.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        otherListView.setPullLoadEnable(true);
        chatAdapter.reload();
        loadChatLog();
    }

    /**
     * The page is advanced before the request; the error path rolls it back.
     */
    @Override
    public void onLoadMore() {
        pageIndex++;
        loadChatLog();
    }

    /**
     * Stops both pull indicators. The refresh time is stamped only when fresh data actually
     * arrived.
     */
    private void finishLoading(boolean needUpdate) {
        otherListView.stopRefresh();
        otherListView.stopLoadMore();
        if (needUpdate)
            otherListView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Steps back one page, never below 1, so the next load-more asks for the same page again. For
     * example, if page 3 fails the index returns to 2, and the next pull asks for 3 again.
     */
    @Override
    protected void onRequestError(int requestCode) {
        if (pageIndex > 1)
            pageIndex--;
        finishLoading(false);
        dismissLoading();
    }

    /**
     * Performs the same page step-back and indicator cleanup as onRequestError.
     */
    @Override
    protected void onRequestEnd(int requestCode) {
        if (pageIndex > 1)
            pageIndex--;
        finishLoading(false);
        dismissLoading();
    }

    /**
     * Requests one page of server chat logs for this channel and time window. The response comes
     * back through onJsonResponse with request code 4883.
     */
    private void loadChatLog() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("begintime", beginTime);
        params.put("endtime", endTime);
        params.put("channelnumber", channelNumber);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        sendRequest(App.baseUrl + "/live/getchatlog", "【直播】直播删除聊天记录", params, 4883, true, false);
    }

    /**
     * Posts a chat line to the server. Optional fields are added only when they have values. On
     * errcode 0 the line is added locally through showLocalMessage instead of waiting for it to
     * come back from the server. errcode 40002 shows the server's errmsg, other codes show
     * nothing, and a network failure shows a toast.
     */
    public void sendMessage(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", nickName);
        params.put("chatcontent", content);
        // getLong returns 0 when the key is absent, so the check leaves out both a missing id and
        // a null field.
        if (genseeUid != null && genseeUid > 0) {
            params.put("gensee_uid", genseeUid + "");
        }
        if (!TextUtils.isEmpty(bjyUid)) {
            params.put("bjy_uid", bjyUid);
        }
        // Falls back to the account icon and stores it in the field, so later sends skip the
        // lookup.
        if (TextUtils.isEmpty(icon)) {
            icon = App.getAccount(context).getIcon();
        }
        if (!TextUtils.isEmpty(icon))
            params.put("icon", icon);
        params.put("livesource", liveSource);
        HttpUtils.post(context, pageName, App.baseUrl + "/live/addchatlog", "【直播】直播添加聊天记录", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoading();
                try {
                    JSONObject jo = new JSONObject(response);
                    int errcode = jo.optInt("errcode");
                    String errmsg = jo.optString("errmsg");

                    if (errcode == 0) {
                        showLocalMessage(content);
                    } else if (errcode == 40002) {
                        ToastUtils.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Code 4883 handles a chat-log page. Code 4886 stores saler_uid and then starts the token
     * fetch. Any other code goes to the base class.
     */
    @Override
    protected void onJsonResponse(JSONObject jo, int reqCode) throws Exception {
        switch (reqCode) {
            case 4883:
                if (jo.optInt("errcode") == 0) {
                    finishLoading(true);
                    Gson gson = new Gson();
                    // Gson parses the chatloglist string into Chatlog objects, replacing the
                    // previous page.
                    chatLogs = gson.fromJson(jo.optString("chatloglist"), new TypeToken<List<Chatlog>>() {
                    }.getType());
                    // A non-empty page is handed to the adapter through the handler. An empty page
                    // means there is nothing more to load, so load-more is switched off until the
                    // next refresh.
                    if (chatLogs.size() > 0)
                        handler.obtainMessage(4883).sendToTarget();
                    else
                        otherListView.setPullLoadEnable(false);
                }
                break;
            case 4886:
                if (jo.optInt("errcode") == 0) {
                    salerUid = jo.getString("saler_uid");
                    fetchChatRoomToken();
                }
                break;
            default:
                super.onJsonResponse(jo, reqCode);
                break;
        }
    }

    /**
     * Message 7 comes from a successful IM login and builds the room. Message 4883 appends the
     * page stored in chatLogs.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 7:
                initChatRoom();
                break;
            case 4883:
                chatAdapter.addChatlogs(chatLogs);
                break;
        }
    }

    /**
     * Shows a line the user just sent, with their own nickname and icon, and then scrolls.
     */
    private void showLocalMessage(String content) {
        Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(content);
        chatlog.setNickname(nickName);
        chatlog.setIcourl(App.getAccount(context).getIcon());
        if (chatAdapter != null)
            chatAdapter.addChatlog(chatlog);
        // Removing the pending runnable before posting it again means a burst of updates within
        // 150 ms ends in a single scroll.
        roomListView.removeCallbacks(scrollRunnable);
        roomListView.postDelayed(scrollRunnable, 150);
    }

    /**
     * Jumps to index count-1, the last row, but only if the user had not scrolled away from the
     * bottom.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (atBottom)
                roomListView.setSelection(roomListView.getCount() - 1);
        }
    };

    /**
     * Returns the cached group conversation for roomId, creating it on the first call.
     */
    private TIMConversation getConversation() {
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId);
        }
        return conversation;
    }

    /**
     * Used by onCreateView, by the 4886 response and by login retries. It fills in nickName from
     * the account if it is empty, shows a progress dialog and posts the token request. The raw
     * response string is passed to loginIm as the token, and a request failure only closes the
     * dialog.
     */
    private void fetchChatRoomToken() {
        try {
            if (TextUtils.isEmpty(nickName))
                nickName = App.getAccount(context).getNickname();
            {
                showProgressDialog("正在初始化聊天室", true);
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", App.getAccount(context).getUid());
                params.put("sessionid", App.getAccount(context).getSessionid());

                // The success listener hands the response to loginIm, and the error listener goes
                // to onTokenError.
                HttpUtils.post(context, pageName, App.baseUrl + "/live/getchatroomtoken", "【直播】取聊天室登录用的token", params, token -> loginIm(token), e -> onTokenError(e));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty token ends here after the dialog is closed. On success, the IM profile is updated
     * and message 7 is sent, so initChatRoom runs through the handler rather than inside the SDK
     * callback.
     */
    private void loginIm(String token) {
        dismissLoading();
        if (!TextUtils.isEmpty(token)) {
            TIMManager.getInstance().login(App.getAccount(context).getUid(), token, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    dismissLoading();
                    // Each retry fetches a fresh token before logging in again.
                    if (joinRetryCount < 4) {
                        joinRetryCount++;
                        fetchChatRoomToken();
                    } else {
                        // When distance is positive, the final failure is only logged and no
                        // dialog appears.
                        if (distance <= 0)
                            showConfirmDialog("聊天室初始化失败,请退出重新进入！", (which, view) -> exitActivity(which, view));
                    }
                    LogUtils.e(pageName + "  初始化群聊天室失败", i + " errocode  " + s + "  erromsg");
                }

                private void exitActivity(int which, View view) {
                    getActivity().finish();
                }

                @Override
                public void onSuccess() {
                    LogUtils.e(pageName, " 登录群聊天室成功");
                    updateProfile(nickName, App.getAccount(context).getIcon());
                    handler.sendEmptyMessage(7);
                }
            });
        }
    }

    private void onTokenError(VolleyError e) {
        dismissLoading();
    }

    /**
     * Writes the nickname and face URL into the signed-in user's IM profile. These are the profile
     * fields that appendMessage reads back from senders through getSenderProfile.
     */
    private void updateProfile(String name, String facePath) {
        HashMap<String, Object> profileParam = new HashMap<>();
        profileParam.put("Tag_Profile_IM_Nick", name);
        profileParam.put("Tag_Profile_IM_Image", facePath);
        TIMFriendshipManager.getInstance().modifySelfProfile(profileParam, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.e(pageName, "设置用户信息 failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtils.e(pageName, "设置用户信息 onSuccess. code: ");
            }
        });
    }

    /**
     * Builds a new chatAdapter, which replaces any existing one, and reads the emoji preference.
     * It registers for incoming messages, then asks to join the group. Joining, or error 10013,
     * leads to loading history. Any other error tries to create the group, and history is not
     * loaded after that attempt.
     */
    private void initChatRoom() {
        prefsHelper = new PrefsHelper(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatRoomAdapter(context, this);
        chatAdapter.setSystemDefault(prefsHelper.getBoolean("useSystemDefault", false));
        // The listener is added before the join request, so onNewMessages can fire as soon as
        // messages arrive.
        TIMManager.getInstance().addMessageListener(this);
        TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtils.e(pageName, "applyJoinGroup onError code: " + i + " msg: " + s);
                LogUtils.e(pageName, "聊天室chatroomid: " + roomId);
                // Error code 10013 is handled exactly like a successful join.
                if (i == 10013) {
                    loadHistory(null);
                    return;
                }
                // The group gets the "ChatRoom" type, the four-character title as its name, roomId
                // as its id and the current user as its only member.
                TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(
                        "ChatRoom", title);
                param.setGroupId(roomId);
                List<TIMGroupMemberInfo> list = new ArrayList<>();
                list.add(new TIMGroupMemberInfo(App.getAccount(context).getUid()));
                param.setMembers(list);
                TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.e(pageName, "createGroup onSuccess");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        LogUtils.e(pageName, "createGroup onError code: " + code + " msg: " + desc);
                    }
                });
            }

            @Override
            public void onSuccess() {
                LogUtils.e(pageName, "applyJoinGroup onSuccess");
                loadHistory(null);
            }
        });

        // The adapter is attached right away; rows appear as the asynchronous history and message
        // callbacks fill it.
        roomListView.setAdapter(chatAdapter);

        // Every notifyDataSetChanged on the live adapter scrolls to the last row while the user is
        // at the bottom, which keeps the live room following new messages.
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    LogUtils.e(pageName, "registerDataSetObserver onChanged");
                    if (atBottom)
                        roomListView.setSelection(roomListView.getCount() - 1);
                }
            });
        }

        new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
            }
        });
    }

    /**
     * Fetches up to 200 messages of the room's conversation, anchored at the given message; both
     * callers here pass null. Each message goes through the same filter and conversion as live
     * messages.
     */
    public void loadHistory(final TIMMessage message) {
        // getMessage is called with 200 as the count and message as the anchor.
        getConversation().getMessage(200, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.e(pageName, "get message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {

                if (chatAdapter != null) {
                    for (TIMMessage message : timMessages) {
                        // messages from this sender are not shown
                        if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", message.getSender()))
                            continue;
                        sMessages.add(message);
                        appendMessage(chatAdapter, message, false);
                    }
                    // The selection index is the number of messages fetched, including any skipped
                    // by the filter.
                    if (chatAdapter.getCount() != 0) {
                        chatAdapter.notifyDataSetChanged();
                        roomListView.setSelection(timMessages.size());
                    }
                }
            }
        });
    }

    /**
     * The Chatlog is filled and added only inside the sender-profile success callback; when the
     * lookup fails, the message is dropped. atEnd is passed through unchanged to addChatlog.
     */
    private void appendMessage(final ChatRoomAdapter adapter, final TIMMessage message, final boolean atEnd) {
        final Chatlog chatlog = new Chatlog();

        // The profile lookup is asynchronous, so rows can reach the adapter in a different order
        // from the loop that called this method.
        message.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                String identifier = null, name = "游客", pic = null;

                // For other senders, the name comes from the profile, falling back to "游客" when it
                // is missing or empty. Senders whose identifier is in the fixed list are shown as
                // "主持人".
                if (!message.isSelf()) {
                    if (timUserProfile != null) {
                        name = timUserProfile.getNickName();
                        pic = timUserProfile.getFaceUrl();
                        identifier = timUserProfile.getIdentifier();
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = "游客";
                    }
                    // these accounts are shown as the host
                    if (identifier != null)
                        if (identifier.equals("A896A3DBB17F42F6") ||
                                identifier.equals("014F4E0FB0BA7CB3") ||
                                identifier.equals("AAD5DAB6908A11C9") ||
                                identifier.equals("01A3DC414A2583B6") ||
                                identifier.equals("0FE4C9BFBDB150EB") ||
                                identifier.equals("16A7CED5EB64C541") ||
                                identifier.equals("91C6F54835DE124E") ||
                                identifier.equals("9BD75018B7F03980") ||
                                identifier.equals("4D1290D12DE5E11D") ||
                                identifier.equals("B0F051FBBA753910") ||
                                identifier.equals("E7C4583D78F90064") ||
                                identifier.equals("16724682BD964E3A") ||
                                identifier.equals("3474A154164B159B") ||
                                identifier.equals("462D049EB2338AFA"))
                            name = "主持人";
                } else {
                    // For the user's own messages, their uid is checked against the same list.
                    // Otherwise the stored nickName and the account icon are used.
                    identifier = App.getAccount(context).getUid();
                    if (identifier != null && (identifier.equals("A896A3DBB17F42F6") ||
                            identifier.equals("014F4E0FB0BA7CB3") ||
                            identifier.equals("AAD5DAB6908A11C9") ||
                            identifier.equals("01A3DC414A2583B6") ||
                            identifier.equals("0FE4C9BFBDB150EB") ||
                            identifier.equals("16A7CED5EB64C541") ||
                            identifier.equals("91C6F54835DE124E") ||
                            identifier.equals("9BD75018B7F03980") ||
                            identifier.equals("4D1290D12DE5E11D") ||
                            identifier.equals("B0F051FBBA753910") ||
                            identifier.equals("E7C4583D78F90064") ||
                            identifier.equals("16724682BD964E3A") ||
                            identifier.equals("3474A154164B159B") ||
                            identifier.equals("462D049EB2338AFA")))
                        name = "主持人";
                    else
                        name = nickName;
                    pic = App.getAccount(context).getIcon();
                }
                // The timestamp comes from the message itself, so history rows keep their original
                // send time.
                chatlog.setIcourl(pic);
                chatlog.setNickname(name);
                chatlog.setChatcontent(buildMessageText(message));
                chatlog.setTimestamp(message.timestamp());
                adapter.addChatlog(chatlog, atEnd);
            }
        });
    }

    /**
     * Joins the readable text of every element, in order. For example, a message with text
     * elements "你好" and "!" gives "你好!". Element types that are not handled add nothing, so a
     * message made only of such elements gives "".
     */
    private String buildMessageText(TIMMessage message) {
        StringBuilder sb = new StringBuilder();
        TIMElem elem;
        for (int i = 0; i < message.getElementCount(); i++) {
            elem = message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    TIMTextElem text = (TIMTextElem) elem;
                    sb.append(text.getText());
                    break;
                case GroupTips:
                    TIMGroupTipsElem tips = (TIMGroupTipsElem) elem;

                    String name = tips.getOpUser();

                    TIMUserProfile timUserProfile = tips.getOpUserInfo();
                    // The nickname from the op user's profile is preferred over the raw op user
                    // id; tip types other than join, quit and kick add no text.
                    name = timUserProfile != null ? timUserProfile.getNickName() : name;

                    switch (tips.getTipsType()) {
                        case Join:
                            sb.append(name);
                            sb.append("加入聊天室");
                            break;
                        case Quit:
                            sb.append(name);
                            sb.append("退出聊天室");
                            break;
                        case Kick:
                            sb.append(name);
                            sb.append("被踢出聊天室");
                            break;
                    }
                    break;
                case GroupSystem:
                    TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
                    String nickName = groupSystemElem.getOpUser();
                    TIMUserProfile inviteProfile = groupSystemElem.getOpUserInfo();
                    if (inviteProfile != null) {
                        nickName = inviteProfile.getNickName();
                    }

                    switch (groupSystemElem.getSubtype()) {
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            sb.append(nickName);
                            sb.append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            sb.append(nickName);
                            sb.append("退出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            sb.append(nickName);
                            sb.append("被踢出聊天室");
                            break;
                    }
                    break;
                case ProfileTips:
                    TIMProfileSystemElem profileTips = (TIMProfileSystemElem) elem;
                    sb.append(profileTips.getFromUser());

                    // Only subtype 1 adds the constant label after the user; other subtypes show
                    // just the user.
                    if (profileTips.getSubType() == 1) {
                        sb.append(" ");
                        sb.append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                    }
                    break;
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem) elem;
                    // The face element's bytes are decoded as UTF-8 text and shown as written.
                    byte[] data = faceElem.getData();
                    if (data != null) {
                        sb.append(new String(data, Charset.forName("UTF-8")));
                    }
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Accepts only group messages whose peer matches this room. The user's own messages and the
     * excluded sender are skipped, and every other message is stored and converted.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage message : msgs) {
            // getConversation is what ties incoming messages to roomId; messages for other peers
            // are only logged.
            if (TextUtils.equals(getConversation().getPeer(), message.getConversation().getPeer()) && message.getConversation().getType() == TIMConversationType.Group) {
                LogUtils.e(pageName, " onNewMessages 接收: " + message.getConversation().getPeer());
                if (message.isSelf())
                    continue;
                if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", message.getSender()))
                    continue;
                sMessages.add(message);
                appendMessage(chatAdapter, message, false);
            } else {
                LogUtils.e(pageName, "addMessageListener onNewMessages : " + message.getConversation().getPeer());
            }
        }
        // This runs after every delivery, even when nothing matched. The listener is registered
        // only in initChatRoom after chatAdapter is created, so the adapter is set here.
        chatAdapter.notifyDataSetChanged();
        roomListView.removeCallbacks(scrollRunnable);
        roomListView.postDelayed(scrollRunnable, 150);
        // Returning false leaves the messages available to any other registered IM listeners.
        return false;
    }
}
