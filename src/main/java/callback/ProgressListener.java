/*
 * Callback that receives a position together with a float progress value for it.
 */
package callback;

public interface ProgressListener {
    void onProgress(int position, float progress);
}
