// Stand-in for MPAndroidChart (not served here): a plain line chart with the library's names.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;
}
