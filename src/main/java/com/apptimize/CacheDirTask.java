/*
 * Task that, when run, makes the image loader ensure its cache directory.
 */
package com.apptimize;

class CacheDirTask
extends NamedRunnable {
    final ImageLoader outer;

    CacheDirTask(ImageLoader outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.ensureCacheDir();
    }
}
