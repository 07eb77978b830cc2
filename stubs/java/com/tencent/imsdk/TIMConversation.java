// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** A conversation keeps the messages sent to its peer, oldest first. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Up to count messages older than lastMsg (null = from the newest), newest first.
     */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            TIMManager.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
        if (end < 0)
            end = messages.size();
        final List<TIMMessage> result = new ArrayList<>();
        for (int i = end - 1; i >= 0 && result.size() < count; i--)
            result.add(messages.get(i));
        TIMManager.post(() -> callBack.onSuccess(result));
    }

    /** Stores the message in the group and delivers it to the group's listeners. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        if (type == TIMConversationType.Group && !TIMGroupManager.getInstance().exists(peer)) {
            TIMManager.post(() -> callBack.onError(10010, "group not found"));
            return;
        }
        if (type == TIMConversationType.Group && !TIMGroupManager.getInstance().isMember(peer, user)) {
            TIMManager.post(() -> callBack.onError(10007, "not a group member"));
            return;
        }
        msg.sent(user, this);
        TIMManager.post(() -> callBack.onSuccess(msg));
        store(msg);
    }

    void store(TIMMessage msg) {
        messages.add(msg);
        TIMManager.getInstance().deliver(this, msg);
    }
}
