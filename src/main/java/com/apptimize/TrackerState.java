/*
 * Tracker states: foreground, pending or background.
 */
package com.apptimize;

enum TrackerState {
    FOREGROUND, PENDING, BACKGROUND
}
