// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    private byte[] data;

    public TIMFaceElem() {
        type = TIMElemType.Face;
    }

    public byte[] getData() {
        return data;
    }
}
