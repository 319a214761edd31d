/*
 * Task that walks the runtime's component states and has each of them apply the runtime matcher.
 */
package com.apptimize;

class NodeListApplyTask extends NamedRunnable {
	final ApplyRulesTask task;

	NodeListApplyTask(final ApplyRulesTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		boolean debug = ApptimizeRuntime.debugEnabled;
		for(ComponentState node : task.runtime.getAllStates()) {
			node.apply(task.runtime.matcher);
			if(debug) {
				break;
			}
		}
	}
}
