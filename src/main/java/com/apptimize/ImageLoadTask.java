package com.apptimize;

import java.net.URI;

class ImageLoadTask
extends NamedRunnable {
    final ImageLoader outer;
    final URI uri;
    final int batchNumber;

    ImageLoadTask(ImageLoader outer, URI uri, int batchNumber) {
        this.outer = outer;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        this.outer.load(this.uri, this.batchNumber);
    }
}
