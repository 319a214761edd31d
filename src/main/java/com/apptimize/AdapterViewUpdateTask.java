package com.apptimize;

class AdapterViewUpdateTask extends Counter {
    final AdapterViewTracker adapterViewNode;
    final AdapterViewTaskOwner outer;

    AdapterViewUpdateTask(AdapterViewTaskOwner outer, AdapterViewTracker adapterViewNode) {
        this.outer = outer;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.update();
    }
}
