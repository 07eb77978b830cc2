package com.wellera.zhanshi.view;

import app.chat.ChatRoomFragment;

/**
 * Holds the chat page of the open Gensee room, so the chat input dialog can reach it.
 */
public class ZhanShiChatHolder {
    public static ChatRoomFragment instance;
}
