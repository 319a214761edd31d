/*
 * A task whose run has an empty body and changes nothing.
 */
package com.apptimize;

final class EmptyTask extends NamedRunnable {

    @Override
    public void run() {
        // no-op
    }
}
