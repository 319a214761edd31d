package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ReferenceUpdater extends NamedRunnable {
    final AsyncStringProvider this$0;
    final AtomicReference<String> result;

    ReferenceUpdater(AsyncStringProvider this$0, AtomicReference<String> result) {
        this.this$0 = this$0;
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
