// Stand-in for the Baijiayun playback SDK (not served here): the chat of a playback room, a message
// list whose changes are published over RxJava.
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.imodels.IMessageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ChatVM {
    private final List<IMessageModel> messages = new ArrayList<>();
    private final PublishSubject<List<IMessageModel>> dataChange = PublishSubject.create();

    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return dataChange;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public IMessageModel getMessage(int position) {
        return messages.get(position);
    }

    /** Replaces the messages (the room's chat record) and tells the subscribers. */
    public void setMessages(List<IMessageModel> list) {
        messages.clear();
        messages.addAll(list);
        dataChange.onNext(Collections.unmodifiableList(new ArrayList<>(messages)));
    }
}
