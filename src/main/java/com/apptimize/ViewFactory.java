package com.apptimize;

class ViewFactory {
    final ViewTrackerFactory tracker;

    ViewFactory(ViewTrackerFactory tracker) {
        this.tracker = tracker;
    }
}
