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
        ImageLoader.access$100(this.outer, this.uri, this.batchNumber);
    }
}
