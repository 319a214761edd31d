/*
 * Registers an AdapterViewObserver tied to the given tracker node on an AdapterView's adapter, so
 * data changes reach that node. A view that has no adapter is skipped.
 */
package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

class AdapterViewListener {
    final ViewTrackerFactory factory;

    AdapterViewListener(ViewTrackerFactory factory, ApptimizeContext config) {
        this.factory = factory;
    }

    void attach(AdapterView view, AdapterViewTracker node) {
        Adapter adapter = view.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new AdapterViewObserver(this, node));
        }
    }
}
