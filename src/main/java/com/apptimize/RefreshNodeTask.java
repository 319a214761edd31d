/*
 * When run, calls refresh on the captured DisposableNode, so a node refresh can be queued as a
 * NamedRunnable.
 */
package com.apptimize;

class RefreshNodeTask
extends NamedRunnable {
    final NodeTaskOwner outer;
    final DisposableNode node;

    RefreshNodeTask(NodeTaskOwner outer, DisposableNode disposableNode) {
        this.outer = outer;
        this.node = disposableNode;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
