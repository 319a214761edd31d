package com.apptimize;

// Debug switches of the SDK build: off in a release.
final class DebugSettings {
    static boolean enabled;
    static boolean debugMode;
    static boolean debugChecks;
    static boolean trackerEnabled;
    static boolean debug;

    private DebugSettings() {
    }
}
