package com.apptimize;

class ViewMonitor {
    final ViewTracker2 tracker;

    ViewMonitor(ViewTracker2 tracker) {
        this.tracker = tracker;
    }
}
