// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    final String user;

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }
}
