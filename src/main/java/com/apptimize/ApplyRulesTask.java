/*
 * Task that loads the reporter's active enrollments and checks them against the app context. If
 * the context rejects them, it logs a message and stops. Otherwise it feeds them to the runtime
 * matcher and, when asked to, posts a NodeListApplyTask so that the rules are then applied to the
 * component states.
 */
package com.apptimize;

import java.util.List;

class ApplyRulesTask extends NamedRunnable {
	final ApptimizeRuntime runtime;
	final boolean applyImmediately;

	ApplyRulesTask(final ApptimizeRuntime runtime, final boolean applyImmediately) {
		this.runtime = runtime;
		this.applyImmediately = applyImmediately;
	}

	@Override
	public void run() {
		final List ruleSets = this.runtime.reporter.getActiveEnrollments();
		if(!this.runtime.appContext.accepts(ruleSets)) {
			ApptimizeLogger.logForcedInfo(ApptimizeRuntime.TAG, warningMessage);
			return;
		}
		// getActiveEnrollments() is called a second time here, so the matcher receives that second
		// result rather than the list checked above.
		this.runtime.matcher.processEntries(this.runtime.reporter.getActiveEnrollments());

		if(this.applyImmediately) {
			// The follow-up task gets this task so it can reach the same runtime and matcher.
			this.runtime.dispatcher.post(new NodeListApplyTask(this));
		}
	}

	/**
	 * Set once by the static initializer below and used as the forced-info message when the
	 * context rejects the enrollments.
	 */
	private static final String warningMessage;

	// Decode the obfuscated string
	static {
		final char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++) {
			final int key;
			switch(i % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 9;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		warningMessage = new String(chars).intern();
	}
}
