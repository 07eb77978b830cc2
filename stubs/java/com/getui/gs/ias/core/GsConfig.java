// Stand-in for the Getui GS (user statistics) SDK (not served here): the calls only return.
package com.getui.gs.ias.core;

public class GsConfig {
    public static void setDebugEnable(boolean enable) {
    }
}
