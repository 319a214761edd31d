package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ValueFetchTask extends NamedRunnable {
    final AtomicReference<String> ref;

    ValueFetchTask(MainThreadStringProvider owner, AtomicReference<String> ref) {
        this.ref = ref;
    }

    @Override
    public void run() {
        ApptimizeCore session = Apptimize.session;
        if (session != null) {
            ref.set(session.getSessionId());
        }
    }
}
