/*
 * Callback that receives an integer error code together with the Throwable behind it.
 */
package callback;

public interface ErrorCodeListener {
    void onErrorCode(int errorCode, Throwable throwable);
}
