package com.apptimize;

import android.app.Activity;

/**
 * Lifecycle listener that wraps another and routes all three callbacks through the session cache's
 * execute instead of calling the wrapped listener directly. When and on which thread each call
 * runs is decided by execute.
 */
class ListenerRegistration implements LifecycleListener {
    final SessionCache sessionCache;
    final LifecycleListener listener;

    ListenerRegistration(SessionCache sessionCache, LifecycleListener listener) {
        this.sessionCache = sessionCache;
        this.listener = listener;
    }

    @Override
    public void onResumed(final Activity activity) {
        // The activity is captured by the lambda, so the wrapped listener receives the same
        // instance whenever execute runs it.
        this.sessionCache.execute(() -> this.listener.onResumed(activity));
    }

    @Override
    public void onForegrounded(final Activity activity) {
        this.sessionCache.execute(() -> this.listener.onForegrounded(activity));
    }

    @Override
    public void onBackgrounded() {
        this.sessionCache.execute(this.listener::onBackgrounded);
    }
}
