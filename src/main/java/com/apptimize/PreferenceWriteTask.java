package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceWriteTask extends NamedRunnable {

    final PreferenceStore initializer;
    final Context context;
    final PreferenceModifier modifier;

    PreferenceWriteTask(PreferenceStore initializer, Context context, PreferenceModifier modifier) {
        this.initializer = initializer;
        this.context = context;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences preferenceProxy = initializer.getPreferences(context);

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor writerProxy = preferenceProxy.edit();
            modifier.modify(preferenceProxy, writerProxy);

            writerProxy.commit();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
