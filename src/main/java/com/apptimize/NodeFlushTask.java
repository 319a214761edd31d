/*
 * Wraps one DisposableNode flush in a NamedRunnable; run() calls flush on the node given at
 * construction.
 */
package com.apptimize;

class NodeFlushTask extends NamedRunnable {
    final DisposableNode node;
    final NodeTaskOwner outer;

    NodeFlushTask(NodeTaskOwner outer, DisposableNode disposableNode) {
        this.outer = outer;
        this.node = disposableNode;
    }

    @Override
    public void run() {
        node.flush();
    }
}
