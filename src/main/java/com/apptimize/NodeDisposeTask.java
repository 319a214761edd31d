/*
 * Task that disposes the given node when it runs; the cleanup owner is stored but not used.
 */
package com.apptimize;

class NodeDisposeTask extends NamedRunnable {
	final NodeTaskOwner cleanup;
	final DisposableNode node;

	NodeDisposeTask(final NodeTaskOwner cleanup, final DisposableNode node) {
		this.cleanup = cleanup;
		this.node = node;
	}

	@Override
	public void run() {
		this.node.dispose();
	}

}
