/*
 * Runs a lookup task through TaskDispatcher.runSync and then reads the reference it may have
 * filled. The result is null if the task set nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SessionIdSupplier extends ValueProvider<String> {
    @Override
    public String provide() {
        final AtomicReference<String> ref = new AtomicReference<>(null);
        TaskDispatcher.runSync(new SessionIdLookupTask(this, ref));
        return ref.get();
    }
}
