/*
 * Task that reads one bound property's current value from a view and stores it in the tracker's
 * bindings map, keyed by that binding. If reading fails with a JSON or view-property exception, a
 * warning is logged with the property's description and the map is left unchanged.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class PropertyCaptureTask extends NamedRunnable {
	final ViewTracker tracker;
	final Binding property;
	final View view;

	PropertyCaptureTask(final ViewTracker tracker, final Binding property, final View view) {
		this.tracker = tracker;
		this.property = property;
		this.view = view;
	}

	@Override
	public void run() {
		try {
			// put() replaces any value already stored for this binding, so the newest capture
			// wins.
			this.tracker.bindings.put(this.property, this.property.getValue(this.view));
		} catch(JSONException e) {
			// messages[0] is the prefix for JSON failures and messages[1] is the prefix for
			// view-property failures.
			ApptimizeLogger.logForcedWarningWithThrowable(ViewTracker.tag,
					messages[0] + property.getDescription(), e);
		} catch(ViewPropertyException e) {
			ApptimizeLogger.logForcedWarningWithThrowable(ViewTracker.tag,
					messages[1] + property.getDescription(), e);
		}
	}

	/**
	 * Two log prefixes set once by the static initializer below, in the order their catch blocks
	 * use them.
	 */
	private static final String[] messages;

	// Decode the obfuscated strings
	static {
		final String[] encoded = {"", ""};
		for(int n = 0; n < encoded.length; n++) {
			final char[] chars = encoded[n].toCharArray();
			for(int i = 0; i < chars.length; i++) {
				final int key;
				switch(i % 5) {
					case 0:
						key = 84;
						break;
					case 1:
						key = 35;
						break;
					case 2:
						key = 115;
						break;
					case 3:
						key = 75;
						break;
					default:
						key = 4;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			encoded[n] = new String(chars).intern();
		}
		messages = encoded;
	}
}
