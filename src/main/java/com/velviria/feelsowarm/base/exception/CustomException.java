package com.velviria.feelsowarm.base.exception;

/**
 * An exception reported to the crash service with a message of the app's own.
 */
public class CustomException extends Exception {

    public CustomException(String message) {
        super(message);
    }

    public CustomException(String message, Throwable cause) {
        super(message, cause);
    }
}
