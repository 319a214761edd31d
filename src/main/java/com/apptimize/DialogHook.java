/*
 * Reacts after a call on a Dialog by telling every registered window listener that the dialog's
 * decor view was shown or, when built with shown false, dismissed.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;

class DialogHook implements MethodOverride {
    final WindowHookManager manager;
    final boolean shown;

    DialogHook(WindowHookManager manager) {
        // Defaults to reporting the window as shown.
        this(manager, true);
    }

    DialogHook(WindowHookManager manager, boolean shown) {
        this.manager = manager;
        this.shown = shown;
    }

    View getView(Object target) {
        return ((Dialog) target).getWindow().getDecorView();
    }

    @Override
    public Object filter(Method callingMethod, Object target, Object returned) {
        final View view = getView(target);
        if (view != null) {
            // Each listener gets its own ViewRef, and the call's return value passes through
            // unchanged.
            for (WindowEventListener listener : manager.listeners) {
                if (shown) {
                    listener.onWindowShown(new ViewRef(view), view);
                } else {
                    listener.onWindowDismissed(new ViewRef(view));
                }
            }
        }
        return returned;
    }
}
