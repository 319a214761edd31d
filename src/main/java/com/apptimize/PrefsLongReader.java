package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PrefsLongReader extends NamedRunnable {
  final AtomicReference val$value;
  final Context val$appContext;
  final String val$key;
  final long val$defValue;
  final ComponentInitializer this$0;

  PrefsLongReader(ComponentInitializer initializer, AtomicReference references, Context appContext, String key, long defValue) {
    super();
    this.this$0 = initializer;
    this.val$value = references;
    this.val$appContext = appContext;
    this.val$key = key;
    this.val$defValue = defValue;
  }

  @Override
  public void run() {
    StrictMode.ThreadPolicy thresholdPolicy = StrictMode.allowThreadDiskReads();
    try {
      val$value.set(this$0.getPreferences(val$appContext).getLong(val$key, val$defValue));
    } finally {
      StrictMode.setThreadPolicy(thresholdPolicy);
    }
  }
}
