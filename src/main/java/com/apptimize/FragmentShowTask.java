package com.apptimize;

import android.view.View;

/**
 * Handles a shown fragment: builds its node when fragments are not restricted
 * or the fragment is tracked, otherwise handles it as untracked and clears the
 * root's node.
 */
class FragmentShowTask extends NamedRunnable {

	final ApptimizeRuntime runtime;

	final Object fragment;

	final View root;

	final Integer pageAdapterPosition;

	FragmentShowTask(final ApptimizeRuntime runtime, final Object fragment, final View root,
					 final Integer pageAdapterPosition) {
		this.runtime = runtime;
		this.fragment = fragment;
		this.root = root;
		this.pageAdapterPosition = pageAdapterPosition;
	}

	@Override
	public void run() {
		runtime.objectCache.record(fragment);

		final Boolean isTracked = runtime.trackedObjects.get(fragment);

		if (!runtime.requireForeground || (isTracked != null && isTracked)) {
			runtime.attachListeners(runtime.getObjectState(fragment, root, pageAdapterPosition), root);
			if (!ApptimizeRuntime.debugEnabled) {
				return;
			}
		}
		runtime.getObjectComponents(fragment, pageAdapterPosition);
		runtime.attachListeners(null, root);
	}
}
