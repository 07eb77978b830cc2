/*
 * Callback that draws one position onto a Canvas of the given width and height.
 */
package callback;

import android.graphics.Canvas;

public interface CanvasDrawer {
    void draw(Canvas canvas,
              float width, float height, int position);
}
