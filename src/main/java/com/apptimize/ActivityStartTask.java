/*
 * Task run against one Activity. It looks up the Activity's components and attaches listeners to
 * the window's decor view, passing the Activity's state when the runtime tracks that Activity and
 * null otherwise.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class ActivityStartTask extends ActivityTask {
    final ApptimizeRuntime runtime;

    ActivityStartTask(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    void execute(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        runtime.getActivityComponents(activity);
        if (runtime.shouldTrack(activity)) {
            runtime.attachListeners(runtime.getActivityState(activity), root);
            return;
        }
        // Untracked Activities still get listeners attached, just without any state.
        runtime.attachListeners(null, root);
    }
}
