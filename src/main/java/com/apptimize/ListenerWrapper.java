package com.apptimize;

import android.app.Activity;

/**
 * Activity listener that hands each callback to the dispatcher's execute rather than calling the
 * wrapped listener directly. The activity is captured by the lambda and passed through unchanged.
 */
class ListenerWrapper implements ActivityListener {
    final SessionCache dispatcher;
    final ActivityListener listener;

    ListenerWrapper(SessionCache dispatcher, ActivityListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void onForeground() {
        this.dispatcher.execute(this.listener::onForeground);
    }

    @Override
    public void onResumed(final Activity activity) {
        this.dispatcher.execute(() -> this.listener.onResumed(activity));
    }
}
