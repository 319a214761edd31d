package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ViewHierarchyUploadTask extends NamedRunnable {
	final PageTracker tracker;
	final Bitmap shotBitmap;
	final JSONArray viewHierarchy;

	ViewHierarchyUploadTask(final PageTracker t, final Bitmap shotBitmap,
							 final JSONArray viewHierarchy) {
		this.tracker = t;
		this.shotBitmap = shotBitmap;
		this.viewHierarchy = viewHierarchy;
	}

	@Override
	public void run() {
		try {
			final int startTime = this.tracker.uploadIndex + 1;
			final JSONObject serialized = this.tracker.serializeHierarchy(this.shotBitmap, this.tracker.pageState,
					startTime, this.viewHierarchy);
			if(serialized != null) {
				this.tracker.upload(serialized);
				this.tracker.uploadIndex = startTime;
			}
		} catch(InitializationException ignored) {
			// Schedule the upload to run again later.
			this.tracker.retryTimer.schedule(PageTracker.REFRESH_DELAY);
		}
	}
}
