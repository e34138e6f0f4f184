// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): the failure given for an HTTP 404
// or 5xx answer.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {

    public HttpException(int code) {
        super("network error! http response code is 404 or 5xx! (" + code + ")");
    }
}
