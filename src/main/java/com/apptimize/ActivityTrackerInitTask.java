/*
 * Builds an ActivityLifecycleMonitor from the application context and the class loader of the
 * second context, then publishes it through a shared AtomicReference so that other threads can
 * read the monitor with get once this task has run.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ActivityTrackerInitTask extends NamedRunnable {

    final Context appContext;
    final Context context;
    final AtomicReference managerReference;

    ActivityTrackerInitTask(final Context appContext, final Context context,
                            final AtomicReference managerReference) {
        this.appContext = appContext;
        this.context = context;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        // appContext must be an Application; any other Context makes this cast throw
        // ClassCastException, and then the reference is never set.
        final ActivityLifecycleMonitor instance = new ActivityLifecycleMonitor((Application)appContext,
                context.getClassLoader());
        managerReference.set(instance);
    }
}
