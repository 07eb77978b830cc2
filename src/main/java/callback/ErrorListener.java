/*
 * Callback that is handed a Throwable to report an error.
 */
package callback;

public interface ErrorListener {
    void onError(Throwable throwable);
}
