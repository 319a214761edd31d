/*
 * Runs tasks on a given executor. processStaleFiles reads and resets a flag file named after this
 * class and logs the file's timestamp and content when one was found.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.Executor;

class SessionCache {
    private static final String TAG = SessionCache.class.getSimpleName();
    /**
     * The class's simple name also serves as the file name, so renaming the class changes which
     * file is read.
     */
    private static final String SESSION_FILE = SessionCache.class.getSimpleName();

    private final Executor executor;

    SessionCache(Executor executor) {
        this.executor = executor;
    }

    void execute(Runnable task) {
        this.executor.execute(task);
    }

    static void processStaleFiles(Context context, ApptimizeContext platform) {
        FileFlagInfo stale = StorageUtils.readAndResetFlagFile(context, platform, SESSION_FILE);
        if (stale != null) {
            // lastModified and content are concatenated into one debug message.
            ApptimizeLogger.logDebug(TAG, stale.lastModified + stale.content);
        }
    }
}
