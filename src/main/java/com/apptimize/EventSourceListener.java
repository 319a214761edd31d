/*
 * Turns app lifecycle changes into manager actions: a resumed activity is tracked as a lifecycle
 * event named by its class, foregrounding triggers an experiment refresh with empty maps, and
 * backgrounding triggers an immediate upload.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;

class EventSourceListener implements LifecycleListener {
    final ExperimentManager owner;

    EventSourceListener(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResumed(Activity activity) {
        owner.trackEvent(activity.getClass().getName(), EventPayload.LIFECYCLE, new HashMap<String, Object>());
    }

    @Override
    public void onForegrounded(Activity activity) {
        owner.refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }

    @Override
    public void onBackgrounded() {
        owner.uploader.uploadNow();
    }
}
