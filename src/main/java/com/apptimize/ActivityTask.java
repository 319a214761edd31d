/*
 * Unit of work that ActivityTaskDispatcher queues and later runs against a specific Activity.
 */
package com.apptimize;

import android.app.Activity;

abstract class ActivityTask {
    abstract void execute(Activity activity);
}
