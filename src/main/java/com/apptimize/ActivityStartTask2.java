package com.apptimize;

import android.app.Activity;

class ActivityStartTask2 extends NamedRunnable {
	final Activity activity;
	final PageTracker tracker;

	ActivityStartTask2(final PageTracker tracker, final Activity activity) {
		this.tracker = tracker;
		this.activity = activity;
	}

	@Override
	public void run() {
		this.tracker.processActivity(this.activity);
	}
}
