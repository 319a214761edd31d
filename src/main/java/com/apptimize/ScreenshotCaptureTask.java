/*
 * Task that hands a captured screenshot to the page tracker, passing no view hierarchy and true as
 * the final flag.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotCaptureTask extends NamedRunnable {
	final PageTracker tracker;
	final Activity activity;
	final Bitmap shotBitmap;

	ScreenshotCaptureTask(final PageTracker tracker, final Activity activity,
						  final Bitmap shotBitmap) {
		this.tracker = tracker;
		this.activity = activity;
		this.shotBitmap = shotBitmap;
	}

	@Override
	public void run() {
		this.tracker.handleScreenshot(this.activity, this.shotBitmap, null, true);
	}
}
