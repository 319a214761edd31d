/*
 * A dialog hook that reports the decor view as dismissed rather than shown.
 */
package com.apptimize;

class DialogStateHook extends DialogHook {
    DialogStateHook(WindowHookManager manager) {
        super(manager, false);
    }
}
