/*
 * Asks the runtime's page tracker to refresh each time Android reports a global layout change in
 * the view tree this listener observes.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ApptimizeRuntime runtime;

    LayoutListener(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onGlobalLayout() {
        runtime.pageTracker.refresh();
    }
}
