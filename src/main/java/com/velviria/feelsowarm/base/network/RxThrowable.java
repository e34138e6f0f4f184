/*
 * Error type used by the request Observables. It carries two numbers: errorCode, which is one of
 * the constants below or, for server errors, the HTTP status; and code, which is the server's own
 * code, or 0 for local failures. errMsg is the same text as the exception message.
 */
package com.velviria.feelsowarm.base.network;

public class RxThrowable extends RuntimeException {

    public final static int ERROR_UNKONW        = -9999;

    public final static int REQUEST_IS_CANCELED = -9998;
    public final static int NET_WORK_UNAVAIABLE = -9998;

    public final static int HTTP_ERROR          = -9997;

    public final static int PARSE_JSON_NULL     = -9996;

    public final static int DATA_NOT_FOUND      = 1000;

    public int errorCode;
    /**
     * The -1 default is always overwritten by the constructor.
     */
    public int code = -1;
    public String errMsg;

    public RxThrowable(int errorCode, int code, String errMsg) {
        super(errMsg);
        this.errorCode = errorCode;
        this.code = code;
        this.errMsg = errMsg;
    }

}
