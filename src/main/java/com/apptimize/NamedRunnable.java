/*
 * Base runnable whose name is computed once by DebugLogger.describe(this), in a field initializer
 * that runs before any subclass constructor body.
 */
package com.apptimize;

public abstract class NamedRunnable implements Runnable {
    public String getName() {
        return name;
    }

    String name = DebugLogger.describe(this);
    public static int pendingCount;
    public static int finishedCount;
    public static int flowCount;
}
