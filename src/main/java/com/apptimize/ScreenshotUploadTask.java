package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

/**
 * Task that hands a screenshot, together with its serialized view hierarchy, to the page tracker,
 * passing false as the final flag. This is the same call that ScreenshotCaptureTask makes, which
 * passes a null hierarchy and true.
 */
class ScreenshotUploadTask extends NamedRunnable {
	final PageTracker tracker;
	final Activity activity;
	final Bitmap shotBitmap;
	final JSONArray viewHierarchy;

	ScreenshotUploadTask(final PageTracker tracker, final Activity activity, final Bitmap shotBitmap,
						 final JSONArray viewHierarchy) {
		this.tracker = tracker;
		this.activity = activity;
		this.shotBitmap = shotBitmap;
		this.viewHierarchy = viewHierarchy;
	}

	@Override
	public void run() {
		this.tracker.handleScreenshot(this.activity, this.shotBitmap, this.viewHierarchy, false);
	}
}
