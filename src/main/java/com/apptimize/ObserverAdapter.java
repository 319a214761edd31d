/*
 * On each change notification, looks up the object's state in the runtime cache. If state is
 * found, it posts a FragmentNodeTask and refreshes the page tracker; objects with no cached state
 * are ignored.
 */
package com.apptimize;

class ObserverAdapter implements ChangeObserver {
    final ApptimizeRuntime runtime;

    ObserverAdapter(final ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onChange(final Object instance, final int order) {
        final ComponentState state = runtime.objectCache.lookup(instance);
        if (state != null) {
            runtime.dispatcher.post(new FragmentNodeTask(this, instance, order, state));
            runtime.pageTracker.refresh();
        }
    }
}
