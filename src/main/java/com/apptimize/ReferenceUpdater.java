package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ReferenceUpdater extends NamedRunnable {
    final AtomicReference<String> result;

    ReferenceUpdater(AsyncStringProvider this$0, AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeCore session = Apptimize.session;
        if (session != null) {
            result.set(session.getUserId());
        }
    }
}
