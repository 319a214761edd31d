/*
 * Reads one long, with a default, from the preferences that PreferenceStore.getPreferences returns
 * for the given context, and stores it boxed in the shared AtomicReference for a waiting caller.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PrefsLongReader extends NamedRunnable {
  final AtomicReference result;
  final Context appContext;
  final String key;
  final long defValue;
  final PreferenceStore owner;

  PrefsLongReader(PreferenceStore store, AtomicReference result, Context appContext, String key, long defValue) {
    super();
    this.owner = store;
    this.result = result;
    this.appContext = appContext;
    this.key = key;
    this.defValue = defValue;
  }

  @Override
  public void run() {
    // Lets this thread read from disk under StrictMode for the duration of the lookup; the finally
    // block restores the previous policy even if the read throws.
    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
    try {
      result.set(owner.getPreferences(appContext).getLong(key, defValue));
    } finally {
      StrictMode.setThreadPolicy(oldPolicy);
    }
  }
}
