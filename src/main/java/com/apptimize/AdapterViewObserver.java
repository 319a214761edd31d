/*
 * Bridges adapter data events to the factory's dispatcher. onChanged posts an
 * AdapterViewRefreshTask and onInvalidated posts an AdapterViewUpdateTask for the node, so the
 * node is handled later rather than inside the adapter callback.
 */
package com.apptimize;

import android.database.DataSetObserver;

class AdapterViewObserver extends DataSetObserver {
    final AdapterViewListener listener;
    final AdapterViewTracker node;

    AdapterViewObserver(AdapterViewListener listener, AdapterViewTracker node) {
        this.listener = listener;
        this.node = node;
    }

    @Override
    public void onChanged() {
        listener.factory.getDispatcher().post(new AdapterViewRefreshTask(this, node));
    }

    @Override
    public void onInvalidated() {
        listener.factory.getDispatcher().post(new AdapterViewUpdateTask(this, node));
    }
}
