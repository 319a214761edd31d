/*
 * Checked exception that carries the PageTracker it was raised with.
 */
package com.apptimize;

class InitializationException extends Exception {
    final PageTracker pageTracker;

    InitializationException(PageTracker pageTracker) {
        this.pageTracker = pageTracker;
    }
}
