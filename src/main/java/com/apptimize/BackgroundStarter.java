/*
 * Wraps a Runnable and runs it synchronously on the caller's thread when start is called.
 */
package com.apptimize;

class BackgroundStarter {
    static final String handler = BackgroundStarter.class.getSimpleName();

    private final Runnable action;

    BackgroundStarter(Runnable action) {
        this.action = action;
    }

    void start() {
        this.action.run();
    }
}
