package com.apptimize;

import android.app.Activity;

class ListenerWrapper implements LifecycleListener {
    final SessionCache dispatcher;
    final LifecycleListener listener;

    ListenerWrapper(SessionCache dispatcher, LifecycleListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void onResumed(final Activity activity) {
        this.dispatcher.execute(() -> this.listener.onResumed(activity));
    }

    @Override
    public void onForegrounded(final Activity activity) {
        this.dispatcher.execute(() -> this.listener.onForegrounded(activity));
    }

    @Override
    public void onBackgrounded() {
        this.dispatcher.execute(this.listener::onBackgrounded);
    }
}
