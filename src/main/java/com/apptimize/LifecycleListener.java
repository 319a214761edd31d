package com.apptimize;

import android.app.Activity;

/**
 * Callbacks for an activity resuming, for foregrounding with an activity, and for backgrounding.
 */
interface LifecycleListener {
    void onResumed(Activity activity);

    void onForegrounded(Activity activity);

    void onBackgrounded();
}
