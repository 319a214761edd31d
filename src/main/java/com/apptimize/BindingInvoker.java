/*
 * Method hook for a hooked call on a View: it tells that view's tracked node which binding changed
 * and through which method, then returns the call's result unchanged.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class BindingInvoker implements MethodOverride {
    final ViewTrackerFactory listener;
    final Binding<?, ?, ?> binding;

    /**
     * The method argument is not stored; the node gets the method actually called, passed in to
     * filter.
     */
    BindingInvoker(ViewTrackerFactory listener, Binding<?, ?, ?> binding, Method method) {
        this.listener = listener;
        this.binding = binding;
    }

    @Override
    public Object filter(Method callingMethod, Object target, Object returned) {
        if (target instanceof View) {
            TrackedViewNode node = listener.getViewState((View) target);
            if (node != null) {
                node.onPropertyChanged(binding, callingMethod);
            }
        }
        return returned;
    }
}
