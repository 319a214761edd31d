package com.apptimize;

import android.widget.PopupWindow;
import android.view.View;

import java.lang.reflect.Method;

class PopupWindowLayoutHook implements MethodOverride {
    final WindowHookManager manager;

    PopupWindowLayoutHook(WindowHookManager manager) {
        this.manager = manager;
    }

    @Override
    public Object filter(Method callingMethod, Object target, Object returned) {
        final View view = ((PopupWindow) target).getContentView();
        if (view != null) {
            for (WindowEventListener listener : manager.listeners) {
                listener.onWindowShown(new ViewRef(view), view);
            }
        }
        return returned;
    }
}
