/*
 * Task that calls forceRefresh() on the runtime, which lets a refresh be posted to a dispatcher.
 */
package com.apptimize;

class ScreenRefreshTask extends NamedRunnable {
	final ApptimizeRuntime runtime;

	ScreenRefreshTask(final ApptimizeRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public void run() {
		this.runtime.forceRefresh();
	}
}
