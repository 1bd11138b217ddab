package cn.zenrorio.saf.http.rest;

/**
 * Unchecked failure of a REST call; {@link #getErrorCode()} is {@code "retry"} when every attempt
 * failed with an I/O error, or the HTTP status code (e.g. {@code "500"}) for a non-2xx reply.
 */
public class RestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null for constructors without a code and for runtime failures such as a rejected url.
     */
    private String errorCode;

    public RestException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), and no error code is set.
     */
    public RestException(Exception cause) {
        super(cause);
    }

    public RestException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public RestException(String message, Exception cause, String errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * @return "retry", an HTTP status code as text, or null when no code applies
     */
    public String getErrorCode() {
        return errorCode;
    }
}
