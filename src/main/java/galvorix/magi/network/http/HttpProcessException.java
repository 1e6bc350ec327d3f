package galvorix.magi.network.http;

/**
 * A failed request. errorType tells the kind: 2 timeout, -1 silent; the client defines the rest.
 */
public class HttpProcessException extends Exception {
    private final int errorType;

    public HttpProcessException(Exception cause, String msg, int errorType) {
        super(msg, cause);
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
