// Stand-in for the Gensee SDK (not served here): the surface a Gensee player draws video on.
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GSVideoView extends View {
    public GSVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
