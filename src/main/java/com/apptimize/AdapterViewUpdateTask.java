/*
 * Wraps one AdapterViewTracker refresh in a NamedRunnable, so calling run() performs update() on
 * the tracker given at construction.
 */
package com.apptimize;

class AdapterViewUpdateTask extends NamedRunnable {
    final AdapterViewTracker adapterViewNode;
    final AdapterViewObserver outer;

    AdapterViewUpdateTask(AdapterViewObserver outer, AdapterViewTracker adapterViewNode) {
        this.outer = outer;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.update();
    }
}
