package com.wellera.zhanshi.activity;

import android.view.View;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.recentLive.ChatLiveActivity;
import com.wellera.zhanshi.view.ZhanShiChatHolder;

/** The chat input of a Gensee room: the sent text goes to the room's chat page; closing it clears the room's inChatDialog. */
public class ZhanShiChatDialogActivity extends ChatLiveActivity {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.content_send_msg) {
            ZhanShiChatHolder.instance.sendMessage(((TextView) findViewById(R.id.etContent_act_chat_room)).getText().toString().trim());
        }
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZhanShiChatHolder.instance.inChatDialog = false;
    }
}
