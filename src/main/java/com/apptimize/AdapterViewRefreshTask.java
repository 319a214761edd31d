/*
 * Wraps a call to the adapter view tracker's refresh() in a NamedRunnable, which lets it be
 * scheduled like the other tasks.
 */
package com.apptimize;

/**
 * Refreshes the given adapter view node.
 */
class AdapterViewRefreshTask extends NamedRunnable {
	final AdapterViewObserver owner;
	final AdapterViewTracker adapterViewNode;

	AdapterViewRefreshTask(AdapterViewObserver observer, final AdapterViewTracker adapterViewNode) {
		// The observer is stored but run() does not read it.
		this.owner = observer;
		this.adapterViewNode = adapterViewNode;
	}

	@Override
	public void run() {
		this.adapterViewNode.refresh();
	}
}
