// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
