/*
 * Forwards each view-tree scroll change to the page tracker of the runtime it was created with.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final ApptimizeRuntime runtime;

    ScrollListener(final ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onScrollChanged() {
        this.runtime.pageTracker.onScrolled();
    }
}
