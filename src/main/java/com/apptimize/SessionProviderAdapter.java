package com.apptimize;

public class SessionProviderAdapter implements FilterStateProvider {
    final Store store;

    public SessionProviderAdapter(Store store) {
        this.store = store;
    }

    @Override
    public Context2 getFilterState() {
        return store.getCurrentContext();
    }
}
