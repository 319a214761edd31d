package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

class ProcessInfo {
    private static ProcessInfo instance;

    private final HandlerThread thread;

    private ProcessInfo() {
        thread = new HandlerThread(ProcessInfo.class.getSimpleName());
        thread.start();
    }

    static synchronized ProcessInfo getInstance() {
        if (instance == null) {
            instance = new ProcessInfo();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
