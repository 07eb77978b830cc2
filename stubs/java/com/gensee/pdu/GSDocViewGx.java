// Stand-in for the Gensee SDK (not served here): the view a Gensee player draws the document (PPT) on.
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GSDocViewGx extends View {
    public GSDocViewGx(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }
}
