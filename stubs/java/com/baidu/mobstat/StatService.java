// Stand-in for Baidu Mobile Stats (the served jar fails the JVM's verifier): the calls only return.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void start(Context context) {
    }

    public static void autoTrace(Context context) {
    }
}
