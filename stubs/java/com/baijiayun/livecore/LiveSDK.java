// Stand-in for the Baijiayun live core SDK (not served here): global settings.
package com.baijiayun.livecore;

public class LiveSDK {
    /** Prefix of the vendor environment the rooms connect to. */
    public static String customEnvironmentPrefix;
}
