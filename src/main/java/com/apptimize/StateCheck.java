/*
 * Contract for objects that report whether they are ready and whether they are done.
 */
package com.apptimize;

public interface StateCheck {
    boolean isReady();

    boolean isDone();
}
