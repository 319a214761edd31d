package com.apptimize;

class DrainTask
extends NamedRunnable {
    final ImageLoader outer;

    DrainTask(ImageLoader outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.ensureCacheDir();
    }
}
