package com.apptimize;

import android.widget.PopupWindow;
import android.view.View;

import java.lang.reflect.Method;

class PopupWindowHook implements MethodOverride {
    final WindowHookManager manager;

    PopupWindowHook(WindowHookManager manager) {
        this.manager = manager;
    }

    @Override
    public Object filter(Method callingMethod, Object target, Object returned) {
        final View view = ((PopupWindow) target).getContentView();
        if (view != null) {
            for (WindowEventListener listener : manager.listeners) {
                listener.onWindowDismissed(new ViewRef(view));
            }
        }
        return returned;
    }
}
