// Stand-in for the Alibaba Cloud number-authentication (one-key login) SDK (not served here).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
