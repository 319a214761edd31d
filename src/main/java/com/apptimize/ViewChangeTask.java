/*
 * Task run for a changed view. It takes the dispatcher's current activity and asks the runtime for
 * the view's components. It then attaches listeners to the view using the state the runtime
 * returns for that activity, token and view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class ViewChangeTask extends NamedRunnable {
    final ApptimizeRuntime runtime;
    final ViewRef viewToken;
    final View view;

    ViewChangeTask(ApptimizeRuntime runtime, ViewRef viewToken, View view) {
        this.runtime = runtime;
        this.viewToken = viewToken;
        this.view = view;
    }

    @Override
    public void run() {
        Activity activity = runtime.dispatcher.getCurrentActivity();
        runtime.getViewComponents(activity, viewToken);
        runtime.attachListeners(runtime.getViewState(activity, viewToken, view), view);
    }
}
