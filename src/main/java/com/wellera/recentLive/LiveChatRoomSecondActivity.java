package com.wellera.recentLive;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellera.bean.LiveParametersV2;
import com.wellera.zhanshi.activity.LiveChatRoomActivity;

/** A public class on air in the Gensee room: the caller's Gensee values become the room's live parameters. */
public class LiveChatRoomSecondActivity extends LiveChatRoomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        JsonObject parameters = new JsonObject();
        for (String key : new String[]{"domain", "number", "sdkid", "serviceType", "studentClientToken", "studentToken", "uid"}) {
            parameters.addProperty(key, intent.getStringExtra(key));
        }
        parameters.addProperty("replaynumber", intent.getStringExtra("replayNumber"));
        JsonObject live = new JsonObject();
        live.addProperty("livesource", "2");
        live.addProperty("title", intent.getStringExtra("title"));
        live.addProperty("kejiancover", intent.getStringExtra("cover"));
        live.addProperty("talkroomid", intent.getStringExtra("talkroomid"));
        live.addProperty("liveStartTime", intent.getStringExtra("starttime"));
        live.add("parameters", parameters);
        intent.putExtra("module", "26"); // the live module, as LiveEntryHelper gives a bought public class
        intent.putExtra("liveParameters", new Gson().fromJson(live, LiveParametersV2.class)); // no state: a live, not a replay
        super.onCreate(savedInstanceState);
    }
}
