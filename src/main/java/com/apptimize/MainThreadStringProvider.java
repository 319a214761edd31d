package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class MainThreadStringProvider extends ValueProvider<String> {
    @Override
    public String provide() {
        final AtomicReference<String> ref = new AtomicReference<>(null);
        TaskDispatcher.runSync(new ValueFetchTask(this, ref));
        return ref.get();
    }
}
