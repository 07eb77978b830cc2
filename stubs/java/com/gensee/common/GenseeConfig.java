// Stand-in for the Gensee SDK (not served here): global switches read by the players.
package com.gensee.common;

public class GenseeConfig {
    /** Whether the players hand chat messages to their listeners. */
    public static boolean isNeedChatMsg = false;
}
