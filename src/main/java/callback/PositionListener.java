/*
 * Callback that receives a position together with its x and y coordinates.
 */
package callback;

public interface PositionListener {
    void onPosition(int position, float x, float y);
}
