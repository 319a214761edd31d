/*
 * Holds the ViewTrackerFactory it was given and declares no behaviour of its own.
 */
package com.apptimize;

class ViewMonitor {
    final ViewTrackerFactory factory;

    ViewMonitor(ViewTrackerFactory factory) {
        this.factory = factory;
    }
}
