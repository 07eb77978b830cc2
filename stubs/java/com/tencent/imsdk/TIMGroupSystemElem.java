// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype;
    private String opUser;
    private TIMUserProfile opUserInfo;

    public TIMGroupSystemElem() {
        type = TIMElemType.GroupSystem;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }
}
