package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AsyncStringProvider extends LazyValue<String> {
    @Override
    public String get() {
        final AtomicReference<String> result = new AtomicReference<String>(null);
        TaskDispatcher.runSync(new ReferenceUpdater(this, result));
        return result.get();
    }
}
