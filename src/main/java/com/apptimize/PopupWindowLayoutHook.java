/*
 * Dialog hook for PopupWindow targets that resolves each window's content view; the one-argument
 * constructor passes true for shown.
 */
package com.apptimize;

import android.view.View;
import android.widget.PopupWindow;

class PopupWindowLayoutHook extends DialogHook {
    PopupWindowLayoutHook(WindowHookManager manager) {
        this(manager, true);
    }

    PopupWindowLayoutHook(WindowHookManager manager, boolean shown) {
        super(manager, shown);
    }

    @Override
    View getView(Object target) {
        // The target must be a PopupWindow, or the cast throws ClassCastException.
        return ((PopupWindow) target).getContentView();
    }
}
