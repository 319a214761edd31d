/*
 * Task that posts a StyleCallback to the runtime dispatcher. The callback is built from this task,
 * which carries the style version and the style list, so that work happens in a later dispatched
 * run.
 */
package com.apptimize;

import java.util.List;

class StyleUpdateTask extends NamedRunnable {
	final ApptimizeRuntime runtime;
	final Integer styleVersion;
	final List styles;

	StyleUpdateTask(final ApptimizeRuntime runtime, final Integer styleVersion, final List styles) {
		this.runtime = runtime;
		this.styleVersion = styleVersion;
		this.styles = styles;
	}

	@Override
	public void run() {
		this.runtime.dispatcher.post(new StyleCallback(this));
	}
}
