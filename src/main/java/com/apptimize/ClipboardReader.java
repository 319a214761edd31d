/*
 * Thread that, when started, runs a ClipboardCopyTask on itself, sharing the context and the
 * reference that holds the clip data.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ClipboardReader extends Thread {
    final Context context;
    final AtomicReference<ClipData> clipRef;

    ClipboardReader(Context context, AtomicReference<ClipData> clipRef) {
        this.context = context;
        this.clipRef = clipRef;
    }

    @Override
    public void run() {
        new ClipboardCopyTask(this).run();
    }
}
