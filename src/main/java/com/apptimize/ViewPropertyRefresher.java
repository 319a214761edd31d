/*
 * Brings a view's bound properties in line with the property specs in the tracker's state. A first
 * pass finds a binding in the registry for each spec by the spec's name, and the tracker is told
 * to watch exactly that set. A second pass reads each bound value, records the first value seen
 * for each binding, and writes the spec's value wherever it differs. Writes happen while
 * tracker.updating is true, so the tracker can tell these changes apart from outside ones. A
 * layout pass is requested only when a value was actually changed.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewPropertyRefresher extends NamedRunnable {
	final ViewTracker tracker;
	final View view;

	ViewPropertyRefresher(final ViewTracker tracker, final View view) {
		this.tracker = tracker;
		this.view = view;
	}

	@Override
	public void run() {
		// Specs without a matching binding on this view are left out of the set.
		Set<Binding> bindings = new HashSet<Binding>();
		int lastPoll = ViewTrackerFactory.instanceCount;

		// Make sure we're tracking the requested properties of this view
		for(PropertySpec property : tracker.state.getProperties()) {
			Binding binding = tracker.registry.findBinding(view, property.getName());
			if(binding != null) {
				bindings.add(binding);
			}
			if(lastPoll != 0) {
				break;
			}
		}

		// Make sure what we're watching matches what's on the current view
		tracker.updateTrackedProperties(bindings);

		boolean modified = false;

		// Capture and apply property values for each binding
		for(PropertySpec property : tracker.state.getProperties()) {
			Binding binding = tracker.registry.findBinding(view, property.getName());
			if(binding == null) {
				// messages[2] is a format string that takes the view's toString() and the property
				// name.
				ApptimizeLogger.logWarning(ViewTracker.tag,
						String.format(messages[2], view.toString(), property.getName()));
				if(lastPoll == 0) {
					continue;
				}
			}

			// Mark the view change as our own while we update it
			boolean oldUpdating = tracker.updating;
			tracker.updating = true;
			try {
				Object currentValue = binding.getValue(view);
				// Only the first value seen for a binding is kept, so later refreshes do not
				// overwrite it with values this task has already written.
				if(!tracker.bindings.containsKey(binding)) {
					tracker.bindings.put(binding, currentValue);
				}
				Object newValue = property.getValue();
				// valuesEqual decides whether a write is needed. Equal values skip setValue and
				// leave modified unchanged.
				if(!GeneralUtils.valuesEqual(currentValue, newValue)) {
					binding.setValue(view, newValue);
					modified = true;
				}
			} catch(JSONException e) {
				ApptimizeLogger.logForcedWarningWithThrowable(ViewTracker.tag,
						messages[0] + binding.getDescription(),
						e);
			} catch(ViewPropertyException e) {
				ApptimizeLogger.logForcedWarningWithThrowable(ViewTracker.tag,
						messages[1] + binding.getDescription(),
						e);
			} finally {
				// The previous flag is restored rather than set to false, so a refresh that runs
				// inside another update leaves that caller's flag as it found it.
				tracker.updating = oldUpdating;
			}
			if(lastPoll != 0) {
				break;
			}
		}
		// No layout is requested if the tracker holds no bindings or if every value already
		// matched.
		if(!tracker.bindings.isEmpty() && modified) {
			view.requestLayout();
		}
	}

	/**
	 * Three log strings set once by the static initializer below. Index 0 is the JSON failure
	 * prefix, 1 is the view-property failure prefix, and 2 is the missing-binding format.
	 */
	private static final String[] messages;

	// Decode the obfuscated strings
	static {
		final String[] encoded = {"", "", ""};
		for(int n = 0; n < encoded.length; n++) {
			final char[] chars = encoded[n].toCharArray();
			for(int i = 0; i < chars.length; i++) {
				final int key;
				switch(i % 5) {
					case 0:
						key = 17;
						break;
					case 1:
						key = 57;
						break;
					case 2:
						key = 115;
						break;
					case 3:
						key = 27;
						break;
					default:
						key = 63;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			encoded[n] = new String(chars).intern();
		}
		messages = encoded;
	}

}
