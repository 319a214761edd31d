package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;

class DialogHook implements MethodOverride {
    final WindowHookManager manager;

    DialogHook(WindowHookManager manager) {
        this.manager = manager;
    }

    @Override
    public Object filter(Method callingMethod, Object target, Object returned) {
        final View view = ((Dialog) target).getWindow().getDecorView();
        if (view != null) {
            for (WindowEventListener listener : manager.listeners) {
                listener.onWindowShown(new ViewRef(view), view);
            }
        }
        return returned;
    }
}
