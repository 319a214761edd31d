package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;

class DialogStateHook implements MethodOverride {
    final WindowHookManager manager;

    DialogStateHook(WindowHookManager manager) {
        this.manager = manager;
    }

    @Override
    public Object filter(Method callingMethod, Object target, Object returned) {
        final View view = ((Dialog) target).getWindow().getDecorView();
        if (view != null) {
            for (WindowEventListener listener : manager.listeners) {
                listener.onWindowDismissed(new ViewRef(view));
            }
        }
        return returned;
    }
}
