// Stand-in for the Alibaba Cloud number-authentication (one-key login) SDK (not served here).
package com.mobile.auth.gatewayauth;

/**
 * Builder fills one config; each build call returns that same object.
 */
public class AuthRegisterViewConfig {
    private int rootViewId;
    private CustomInterface customInterface;

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setRootViewId(int rootViewId) {
            config.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            config.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}
