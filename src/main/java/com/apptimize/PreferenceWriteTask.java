/*
 * Writes a caller-supplied preference change to disk synchronously, relaxing StrictMode disk-write
 * checks only around the write.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceWriteTask extends NamedRunnable {

    final PreferenceStore store;
    final Context context;
    final PreferenceModifier modifier;

    PreferenceWriteTask(PreferenceStore store, Context context, PreferenceModifier modifier) {
        this.store = store;
        this.context = context;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences preferences = store.getPreferences(context);

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = preferences.edit();
            // Receives both the preferences and the editor; if it throws, commit is skipped.
            modifier.modify(preferences, editor);

            editor.commit();
        } finally {
            // Restores the prior thread policy even when the modifier throws.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
