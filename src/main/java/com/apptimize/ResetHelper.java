package com.apptimize;

class ResetHelper {
    static {
        OverrideHooks.enabled = false;
        OverrideHooks.overrideActive = false;
    }

    private ResetHelper() {}

    private static void enableOverride(String app) {
        OverrideHooks.ensureSafe();
        OverrideHooks.overrideActive = true;
    }

    static void callEnableOverride(String app) {
        enableOverride(app);
    }
}
