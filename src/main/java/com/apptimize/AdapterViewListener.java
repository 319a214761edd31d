package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

class AdapterViewListener {
    final ViewTrackerFactory tracker;

    AdapterViewListener(ViewTrackerFactory tracker, ApptimizeContext config) {
        this.tracker = tracker;
    }

    void attach(AdapterView view, AdapterViewTracker node) {
        Adapter adapter = view.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new AdapterViewObserver(this, node));
        }
    }
}
