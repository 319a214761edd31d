package com.apptimize;

import java.net.URI;

/**
 * Task that, when run, asks its loader to load the stored URI at the stored density. All three
 * values are fixed at construction.
 */
class ImageLoadTask
extends NamedRunnable {
    final ImageLoader outer;
    final URI uri;
    final int density;

    ImageLoadTask(ImageLoader outer, URI uri, int density) {
        this.outer = outer;
        this.uri = uri;
        this.density = density;
    }

    @Override
    public void run() {
        this.outer.load(this.uri, this.density);
    }
}
