/*
 * Relays window events to the runtime. A shown window reports its token and view through
 * onViewChanged, and a dismissed one reports only its token through onViewRemoved.
 */
package com.apptimize;

import android.view.View;

class RuntimeEventListener implements WindowEventListener {
    final ApptimizeRuntime runtime;

    RuntimeEventListener(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onWindowShown(ViewRef viewToken, View view) {
        runtime.onViewChanged(viewToken, view);
    }

    @Override
    public void onWindowDismissed(ViewRef viewToken) {
        runtime.onViewRemoved(viewToken);
    }
}
