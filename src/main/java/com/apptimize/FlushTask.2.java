package com.apptimize;

class FlushTask
extends NamedRunnable {
    final FlushScheduler outer;

    FlushTask(FlushScheduler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.flush();
    }
}
