package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AsyncStringProvider extends ValueProvider<String> {
    @Override
    public String provide() {
        final AtomicReference<String> result = new AtomicReference<String>(null);
        TaskDispatcher.runSync(new ReferenceUpdater(this, result));
        return result.get();
    }
}
