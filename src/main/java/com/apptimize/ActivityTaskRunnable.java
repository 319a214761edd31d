/*
 * Runs one ActivityTask against the Activity it was created for, reporting the task's start and
 * end to DebugLogger.monitor when a monitor is set.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunnable extends NamedRunnable {
	final ActivityTask taskToRun;
	final Activity expectedActivity;
	final ActivityTaskDispatcher dispatcher;

	ActivityTaskRunnable(final ActivityTaskDispatcher dispatcher, final ActivityTask taskToRun, final Activity expectedActivity) {
		this.dispatcher = dispatcher;
		this.taskToRun = taskToRun;
		this.expectedActivity = expectedActivity;
	}

	@Override
	public void run() {
		try {
			// Let the monitor, if any, know about the task around its run
			if (DebugLogger.monitor != null) {
				DebugLogger.monitor.begin(taskToRun);
			}
			this.taskToRun.execute(this.expectedActivity);
		} finally {
			if (DebugLogger.monitor != null) {
				DebugLogger.monitor.end();
			}
		}
	}
}
