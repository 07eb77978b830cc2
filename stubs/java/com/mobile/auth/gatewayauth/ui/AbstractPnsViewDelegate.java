// Stand-in for the Alibaba Cloud number-authentication (one-key login) SDK (not served here).
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Fills a custom layout on the authorization page; this stand-in never shows that page. */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
