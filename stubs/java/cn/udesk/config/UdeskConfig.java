// Stand-in for the Udesk customer-service SDK (not served here).
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
    public Map<String, String> defaultUserInfo;

    public static class Builder {
        private Map<String, String> defaultUserInfo;

        public Builder setdefaultUserInfo(Map<String, String> userInfo) {
            defaultUserInfo = userInfo;
            return this;
        }

        public UdeskConfig build() {
            UdeskConfig config = new UdeskConfig();
            config.defaultUserInfo = defaultUserInfo;
            return config;
        }
    }
}
