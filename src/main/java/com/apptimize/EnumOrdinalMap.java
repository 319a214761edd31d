/*
 * Maps the ordinal of each TaskStatus and Placement constant to a fixed 1-based case number, so a
 * switch can branch on these numbers. Slots for constants not listed here stay 0.
 */
package com.apptimize;

// Ordinal lookup tables for switches over TaskStatus and Placement.
class EnumOrdinalMap {

    static final int[] placementOrdinals;
    static final int[] statusOrdinals;

    static {
        statusOrdinals = new int[TaskStatus.values().length];
        // Each entry has its own try, so a constant missing at run time leaves its slot at 0 and
        // class initialization still succeeds; if QUEUED had ordinal 2, statusOrdinals[2] would
        // become 3.
        try {
            statusOrdinals[TaskStatus.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusOrdinals[TaskStatus.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            statusOrdinals[TaskStatus.QUEUED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            statusOrdinals[TaskStatus.COMPLETED.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        placementOrdinals = new int[Placement.values().length];
        try {
            placementOrdinals[Placement.END.ordinal()] = 1;
        } catch (NoSuchFieldError e5) {
        }
        try {
            placementOrdinals[Placement.CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e6) {
        }
        try {
            placementOrdinals[Placement.START.ordinal()] = 3;
        } catch (NoSuchFieldError e7) {
        }
    }
}
