/*
 * Runnable that passes one Activity to a PageTracker's processActivity, so that work can be posted
 * and run later by whatever thread executes it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCaptureTask extends NamedRunnable {
	final Activity activity;
	final PageTracker tracker;

	ActivityCaptureTask(final PageTracker tracker, final Activity activity) {
		this.tracker = tracker;
		this.activity = activity;
	}

	@Override
	public void run() {
		this.tracker.processActivity(this.activity);
	}
}
