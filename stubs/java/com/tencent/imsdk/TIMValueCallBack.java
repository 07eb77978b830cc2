// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T data);
}
