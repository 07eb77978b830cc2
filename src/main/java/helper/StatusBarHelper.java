package helper;

import android.app.Activity;
import android.view.View;

import com.wellera.utils.PermissionUtils;

/**
 * Lays a page under a transparent status bar and pads its root view by the bar's height.
 */
public class StatusBarHelper {

    public static void applyStatusBar(Activity activity, View rootView) {
        PermissionUtils.setTranslucentStatus(activity);
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + height,
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }
}
