/*
 * Process-wide access to one private SharedPreferences file. Reads run synchronously on the
 * caller's thread, while each write is wrapped as a PreferenceModifier and queued on a single
 * background thread, so writes run one at a time in the order submitted.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PreferenceStore {
    private static final String PREFERENCES_NAME = "";
    private static final PreferenceStore instance = new PreferenceStore();

    /**
     * One worker thread keeps queued writes in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    static PreferenceStore getInstance() {
        return instance;
    }

    void initialize(Context context) {
        // Calls getPreferences only for its side effect; the result is discarded.
        getPreferences(context);
    }

    SharedPreferences getPreferences(Context context) {
        // Opening preferences may read the file, so disk reads are allowed for a moment; the
        // finally restores the previous policy even if the call throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            // The application context is used so that no activity is held.
            return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    void putString(Context context, final String key, final String value) {
        // The write is only queued, so a getString right after may still see the old value.
        enqueue(context, (preferences, editor) -> editor.putString(key, value));
    }

    void putBoolean(Context context, final String key, final boolean value) {
        enqueue(context, (preferences, editor) -> editor.putBoolean(key, value));
    }

    void enqueue(Context context, PreferenceModifier modifier) {
        this.executor.execute(new PreferenceWriteTask(this, context.getApplicationContext(), modifier));
    }
}
