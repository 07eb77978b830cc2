// Stand-in for the Gensee SDK (not served here): one chat message of a room or recording.
package com.gensee.entity;

public class ChatMsg {
    private String content;
    private String sender;

    public String getContent() {
        return content;
    }

    public String getSender() {
        return sender;
    }
}
