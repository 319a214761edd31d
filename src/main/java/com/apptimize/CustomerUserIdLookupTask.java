/*
 * Task that stores the current session's user id in a shared reference, and leaves the reference
 * unchanged when there is no session.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class CustomerUserIdLookupTask extends NamedRunnable {
    final AtomicReference<String> result;

    CustomerUserIdLookupTask(CustomerUserIdSupplier owner, AtomicReference<String> result) {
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
