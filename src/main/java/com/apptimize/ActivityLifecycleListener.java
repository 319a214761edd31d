/*
 * Callback contract for Activity lifecycle stages, with one method per stage.
 * ActivityLifecycleMonitor keeps implementations of it in its listener list.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityLifecycleListener {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityDestroyed(Activity activity);
}
