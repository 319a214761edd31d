package com.apptimize;

class ViewMonitor {
    final ViewTrackerFactory tracker;

    ViewMonitor(ViewTrackerFactory tracker) {
        this.tracker = tracker;
    }
}
