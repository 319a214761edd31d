/*
 * Phases of ActivityHost's background tracking. STARTED means an Activity is visible, STOPPED
 * means the background timeout is pending, and TIMED_OUT means the app is backgrounded.
 */
package com.apptimize;

enum ActivityPhase {
    INITIAL, STARTED, STOPPED, TIMED_OUT
}
