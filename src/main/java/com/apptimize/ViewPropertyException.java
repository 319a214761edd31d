/*
 * Checked exception that carries a message and, optionally, a cause.
 */
package com.apptimize;

class ViewPropertyException extends Exception {
    ViewPropertyException(String message) {
        super(message);
    }

    ViewPropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
