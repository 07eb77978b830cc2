// Stand-in for the Gensee SDK (not served here): the callbacks of a live room.
package com.gensee.player;

import com.gensee.entity.PingEntity;

import java.util.List;

public interface OnPlayListener {
    /** Join result; 6 means joined. */
    void onJoin(int result);

    void onErr(int errCode);

    void onLeave(int reason);

    void onVideoBegin();

    void onVideoEnd();

    void onAudioLevel(int level);

    void onPublish(boolean publishing);

    void onReconnecting();

    void onIdcList(List<PingEntity> idcs);

    void onDoubleTeacherStatusChange(int status);
}
