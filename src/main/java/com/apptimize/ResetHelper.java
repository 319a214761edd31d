/*
 * Loading the class sets both ApptimizeHooks flags to false; callEnableOverride then calls
 * ensureSafe before setting overrideActive to true.
 */
package com.apptimize;

class ResetHelper {
    static {
        ApptimizeHooks.enabled = false;
        ApptimizeHooks.overrideActive = false;
    }

    private ResetHelper() {}

    private static void enableOverride(String app) {
        ApptimizeHooks.ensureSafe();
        ApptimizeHooks.overrideActive = true;
    }

    static void callEnableOverride(String app) {
        enableOverride(app);
    }
}
