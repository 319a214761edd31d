/*
 * Task that serializes a screenshot, the tracker's changed region and a view hierarchy under the
 * next upload index, then uploads the result. The tracker's uploadIndex advances only after a
 * non-null result has been uploaded, and an InitializationException schedules a retry instead.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ViewHierarchyUploadTask extends NamedRunnable {
	final PageTracker tracker;
	final Bitmap shotBitmap;
	final JSONArray viewHierarchy;

	ViewHierarchyUploadTask(final PageTracker tracker, final Bitmap shotBitmap,
							 final JSONArray viewHierarchy) {
		this.tracker = tracker;
		this.shotBitmap = shotBitmap;
		this.viewHierarchy = viewHierarchy;
	}

	@Override
	public void run() {
		try {
			// The index is computed but not stored yet. For example, with uploadIndex 3 the
			// payload is built with 4, and 4 is saved only after upload() returns.
			final int index = this.tracker.uploadIndex + 1;
			final JSONObject serialized = this.tracker.serializeHierarchy(this.shotBitmap, this.tracker.changedRegion,
					index, this.viewHierarchy);
			if(serialized != null) {
				this.tracker.upload(serialized);
				this.tracker.uploadIndex = index;
			}
		} catch(InitializationException ignored) {
			// Schedule the upload to run again later.
			this.tracker.retryTimer.schedule(PageTracker.REFRESH_DELAY);
		}
	}
}
