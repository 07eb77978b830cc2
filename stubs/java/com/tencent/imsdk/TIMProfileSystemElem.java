// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

public class TIMProfileSystemElem extends TIMElem {
    private String fromUser;
    private int subType;

    public TIMProfileSystemElem() {
        type = TIMElemType.ProfileTips;
    }

    public String getFromUser() {
        return fromUser;
    }

    public int getSubType() {
        return subType;
    }
}
