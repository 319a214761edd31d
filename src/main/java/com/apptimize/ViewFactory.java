package com.apptimize;

class ViewFactory {
    final ViewTracker2 tracker;

    ViewFactory(ViewTracker2 tracker) {
        this.tracker = tracker;
    }
}
