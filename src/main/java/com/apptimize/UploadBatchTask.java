package com.apptimize;

import java.net.URI;

class UploadBatchTask
extends NamedRunnable {
    final ImageLoader outer;
    final URI uri;
    final int batchNumber;

    UploadBatchTask(ImageLoader outer, URI uri, int batchNumber) {
        this.outer = outer;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        this.outer.load(this.uri, this.batchNumber);
    }
}
