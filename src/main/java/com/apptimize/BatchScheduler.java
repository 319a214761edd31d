/*
 * Holds pending task batches keyed by integer in a concurrent map, plus a static stop flag.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BatchScheduler {
    static boolean stopFlag;

    final Map<Integer, List<NamedRunnable>> pendingBatches = new ConcurrentHashMap<Integer, List<NamedRunnable>>();
}
