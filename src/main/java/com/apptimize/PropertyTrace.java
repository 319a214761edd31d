/*
 * Debug logging helper that writes a binding's string form followed directly by a method's, under
 * the class's tag.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class PropertyTrace {
    private static final String TAG = PropertyTrace.class.getSimpleName();

    private PropertyTrace() {}

    static void record(Binding<?, ?, ?> binding, Method method) {
        ApptimizeLogger.logDebug(TAG, String.valueOf(binding) + method);
    }
}
