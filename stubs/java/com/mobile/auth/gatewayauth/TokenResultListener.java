// Stand-in for the Alibaba Cloud number-authentication (one-key login) SDK (not served here).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
