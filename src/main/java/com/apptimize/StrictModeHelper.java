/*
 * Builds a StrictMode thread policy whose only setting is allowing unbuffered I/O; the lint
 * API-level check is suppressed for that call.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.os.StrictMode;

class StrictModeHelper {
    @SuppressLint("NewApi")
    public static StrictMode.ThreadPolicy buildThreadPolicy() {
        return new StrictMode.ThreadPolicy.Builder()
                .permitUnbufferedIo()
                .build();
    }
}
