/*
 * Callback that receives a MotionEvent and returns a boolean to its caller.
 */
package callback;

import android.view.MotionEvent;

public interface TouchListener {
    boolean onTouch(MotionEvent event);
}
