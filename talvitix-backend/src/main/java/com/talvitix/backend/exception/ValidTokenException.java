/*
 * Unchecked exception whose constructors forward a message and optional cause to RuntimeException.
 */
package com.talvitix.backend.exception;

public class ValidTokenException extends RuntimeException {

    public ValidTokenException(String message) {
        super(message);
    }

    public ValidTokenException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
