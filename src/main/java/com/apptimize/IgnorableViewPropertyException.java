package com.apptimize;

/**
 * ViewPropertyException subtype with a message and cause, which callers can catch separately.
 */
class IgnorableViewPropertyException extends ViewPropertyException {
    IgnorableViewPropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
