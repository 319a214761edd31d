/*
 * Source of lifecycle events that accepts listeners.
 */
package com.apptimize;

interface EventSource {
    void addListener(LifecycleListener listener);
}
