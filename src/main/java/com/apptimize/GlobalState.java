package com.apptimize;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Shared state that holds app info, device info and the platform context, plus an id and a
 * sequence counter. The id is made from the supplied SecureRandom, and the object registers itself
 * with the platform as it is constructed.
 */
class GlobalState {
    final AppInfo appInfo;
    final DeviceInfo deviceInfo;
    final ApptimizeContext platform;
    private final String id;
    private int sequence;

    GlobalState(AppInfo appInfo, SecureRandom random, DeviceInfo deviceInfo, String storageFileName, ApptimizeContext platform, ConnectivityMonitor network) {
        this.appInfo = appInfo;
        this.deviceInfo = deviceInfo;
        this.platform = platform;
        // Two random longs supply all 128 bits. UUID(long, long) uses them as given, without
        // setting version bits.
        this.id = new UUID(random.nextLong(), random.nextLong()).toString();
        // This runs last, after every field is assigned, so the platform receives a fully set
        // object.
        platform.setState(this);
    }

    String getId() {
        return this.id;
    }

    synchronized int getSequence() {
        // Pre-increment means the first call returns 1 and the next returns 2. Synchronization
        // gives concurrent callers distinct numbers.
        return ++this.sequence;
    }

    void post(ExecutorService executor, NamedRunnable task) {
        // Submission goes through the platform's task factory, not directly to the executor.
        this.platform.getTaskFactory().submitTask(executor, task);
    }
}
