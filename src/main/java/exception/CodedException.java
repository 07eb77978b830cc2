/*
 * Exception that wraps a cause together with an integer code, which getCode returns.
 */
package exception;

public class CodedException extends Exception {
    private final int code;

    public CodedException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
