/*
 * Maps each LogLevel ordinal to a fixed rank, from 1 for VERBOSE up to 5 for ERROR. This lets code
 * look up a rank by ordinal; any slot left unassigned holds 0.
 */
package com.apptimize;

class LogLevelOrdinalMap {
    static final int[] ordinalMap = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each assignment has its own guard, so a constant that is missing at run time leaves only
        // its own slot at 0.
        try {
            ordinalMap[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
