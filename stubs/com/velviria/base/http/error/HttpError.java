// Replacement for the maker's unserved HTTP package com.velviria.base.http: the failure of a request.
package com.velviria.base.http.error;

/**
 * code is the HTTP status of an answer outside 2xx (its body is the message), or -1 when no answer
 * came (the transport failure is the cause and its text the message).
 */
public class HttpError extends Exception {

    private final int code;

    public HttpError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return "code=" + code + ", message=" + getMessage();
    }
}
