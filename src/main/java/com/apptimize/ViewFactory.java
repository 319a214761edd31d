/*
 * Holds the ViewTrackerFactory it was given and declares no behaviour of its own.
 */
package com.apptimize;

class ViewFactory {
    final ViewTrackerFactory factory;

    ViewFactory(ViewTrackerFactory factory) {
        this.factory = factory;
    }
}
