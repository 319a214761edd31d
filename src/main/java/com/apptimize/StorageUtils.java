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

    public static FileFlagInfo getStore(Context context, ApptimizeContext config, String filename) {
        return createStore(context, config, filename, false);
    }

    public static FileFlagInfo getStoreForWrite(Context context, ApptimizeContext config, String filename) {
        return createStore(context, config, filename, true);
    }

    private static FileFlagInfo createStore(Context context, ApptimizeContext config, String filename, boolean create) {
        AtomicReference<FileFlagInfo> storeRef = new AtomicReference<>(null);
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            config.getExecutor().runAndWait(new FileFlagTask(context, filename, storeRef, create));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return storeRef.get();
    }

    public static final String TAG = StorageUtils.class.getSimpleName();
}
