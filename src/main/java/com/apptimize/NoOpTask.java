/*
 * Task whose run() does nothing; the stored app context is not read here.
 */
package com.apptimize;

class NoOpTask extends NamedRunnable {
	final AppContext appContext;

	NoOpTask(AppContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public void run() {
	}
}
