/*
 * Tracking states: none, resumed, started or backgrounded.
 */
package com.apptimize;

enum TrackingState {
    NONE, RESUMED, STARTED, BACKGROUNDED
}
