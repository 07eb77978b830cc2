// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private String sender;
    private TIMConversation conversation;
    private long timestamp;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public String getSender() {
        return sender;
    }

    /** True for messages sent by the user logged in on this device. */
    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Seconds since the epoch at which the message was sent. */
    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public void getSenderProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        final TIMUserProfile profile = TIMFriendshipManager.getInstance().profileOf(sender);
        TIMManager.post(() -> callBack.onSuccess(profile));
    }

    void sent(String sender, TIMConversation conversation) {
        this.sender = sender;
        this.conversation = conversation;
        this.timestamp = System.currentTimeMillis() / 1000;
    }
}
