package com.apptimize;

/**
 * Contract for adding activity listeners and for asking whether the foreground state holds.
 */
interface LifecycleCallbacks {
    void addListener(ActivityListener listener);

    boolean isForeground();
}
