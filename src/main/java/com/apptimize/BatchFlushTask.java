/*
 * Runs the queued runnables of one numbered batch held by a BatchScheduler and removes that batch
 * from the pending map.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushTask
extends NamedRunnable {
    final BatchScheduler outer;
    final int batchNumber;

    BatchFlushTask(BatchScheduler outer, int batchNumber) {
        this.outer = outer;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        // The stop flag is read once, before the loop. When it is set, the loop ends after the
        // first runnable.
        boolean stop = BatchScheduler.stopFlag;
        // The entry is removed before anything runs, so a batch runs at most once; an unknown
        // number returns at once.
        List list = this.outer.pendingBatches.remove(Integer.valueOf(this.batchNumber));
        if (list == null) return;
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext()) return;
            ((NamedRunnable) iterator.next()).run();
        } while (!stop);
    }
}
