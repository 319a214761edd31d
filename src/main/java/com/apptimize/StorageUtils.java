/*
 * Helpers for the app's internal files directory that relax StrictMode disk checks around each
 * access and restore the caller's policy afterward. readFlagFile hands a FileFlagTask to the
 * configuration's executor through runAndWait and collects the task's result in an
 * AtomicReference. The reset variant differs only in passing reset as true to that task.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils {
    public static File getFilesDirSafe(Context context) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static File getFile(Context context, String fileName) {
        return new File(getFilesDirSafe(context), fileName);
    }

    public static FileFlagInfo readFlagFile(Context context, ApptimizeContext config, String filename) {
        return readFlagFile(context, config, filename, false);
    }

    public static FileFlagInfo readAndResetFlagFile(Context context, ApptimizeContext config, String filename) {
        return readFlagFile(context, config, filename, true);
    }

    private static FileFlagInfo readFlagFile(Context context, ApptimizeContext config, String filename, boolean reset) {
        // Holds the task's result. It stays null if the task never sets it, and null is then what
        // the caller gets back.
        AtomicReference<FileFlagInfo> storeRef = new AtomicReference<>(null);
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            config.getExecutor().runAndWait(new FileFlagTask(context, filename, storeRef, reset));
        } finally {
            // The finally restores the caller's policy even when runAndWait throws.
            StrictMode.setThreadPolicy(policy);
        }
        return storeRef.get();
    }

    public static final String TAG = StorageUtils.class.getSimpleName();
}
