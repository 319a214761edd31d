/*
 * Runnable that ActivityTaskDispatcher posts, holding the Activity that was current at posting
 * time. When it runs, it goes through Invoker under the dispatcher's log tag to run a
 * RunPendingTask built from itself.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCheckTask extends NamedRunnable {
    final ActivityTaskDispatcher outer;
    final Activity expectedActivity;

    ActivityCheckTask(ActivityTaskDispatcher outer, Activity expectedActivity) {
        this.outer = outer;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        Invoker.invoke(ActivityTaskDispatcher.LOG_TAG, new RunPendingTask(this));
    }
}
