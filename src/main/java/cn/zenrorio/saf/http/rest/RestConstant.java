package cn.zenrorio.saf.http.rest;

/**
 * Settings shared by every {@link RestClient} request.
 */
public class RestConstant {

    /**
     * Total number of attempts per request (first try included). Mutable on purpose:
     * the gateway client lowers it for a call and restores it afterwards.
     */
    public static int DEFAULT_RETRY_NUM = 3;

    /**
     * Error code of a {@link RestException} raised once every attempt failed with an I/O error.
     */
    public static final String ERROR_CODE_RETRY = "retry";

    /**
     * Connect timeout, in milliseconds.
     */
    public static int CONNECT_TIMEOUT = 15 * 1000;

    /**
     * Read timeout, in milliseconds.
     */
    public static int READ_TIMEOUT = 30 * 1000;

    /**
     * Encodes request bodies and query values, and decodes every reply.
     */
    public static final String CHARSET = "UTF-8";
}
