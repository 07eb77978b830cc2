/*
 * One mutable chat message holding a sender name, an avatar link, the text and a long timestamp.
 * All four fields have a getter and a setter, so the object can be created empty and filled step
 * by step.
 */
package com.wellera.bean;

/** One chat room message as the chat list keeps it. */
public class Chatlog {
    private String nickname;
    private String icourl;
    private String chatcontent;
    /**
     * A primitive long, so an unset timestamp reads 0 rather than null.
     */
    private long timestamp;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcourl() {
        return icourl;
    }

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }

    public String getChatcontent() {
        return chatcontent;
    }

    public void setChatcontent(String chatcontent) {
        this.chatcontent = chatcontent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
