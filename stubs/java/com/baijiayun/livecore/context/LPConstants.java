// Stand-in for the Baijiayun live core SDK (not served here): global constants the app may adjust.
package com.baijiayun.livecore.context;

public class LPConstants {
    /** Size in pixels to which PPT pages are decoded. */
    public static int DEFAULT_BITMAP_WIDTH = 1280;
    public static int DEFAULT_BITMAP_HEIGHT = 720;
}
