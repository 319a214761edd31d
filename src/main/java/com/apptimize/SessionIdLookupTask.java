/*
 * Copies the current session's id into the shared reference when a session exists and otherwise
 * leaves the reference untouched. The owner argument is not kept.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class SessionIdLookupTask extends NamedRunnable {
    final AtomicReference<String> ref;

    SessionIdLookupTask(SessionIdSupplier owner, AtomicReference<String> ref) {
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
