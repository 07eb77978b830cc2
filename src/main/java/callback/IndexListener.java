/*
 * Callback told both the previous and the new index when an index changes.
 */
package callback;

public interface IndexListener {
    void onIndexChanged(int oldIndex, int newIndex);
}
