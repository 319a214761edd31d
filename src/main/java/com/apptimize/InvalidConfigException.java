package com.apptimize;

/**
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
public class InvalidConfigException extends RuntimeException {
    public InvalidConfigException(String message) {
        super(message);
    }
}
