/*
 * Runnable carrying one message payload and the listener that received it. When run, it passes the
 * payload to that listener's runtime through applyPayload.
 */
package com.apptimize;

import org.json.JSONObject;

class AppStateMessageTask extends NamedRunnable {
	final AppStateListener listener;
	final JSONObject message;

	AppStateMessageTask(final AppStateListener listener, final JSONObject message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public void run() {
		this.listener.runtime.applyPayload(this.message);
	}
}
