/*
 * Unchecked exception that passes a message and optional cause to RuntimeException.
 */
package com.talvitix.backend.exception;

public class ValidExpiredException extends RuntimeException{
    public ValidExpiredException(String msg) {
        super(msg);
    }

    public ValidExpiredException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
