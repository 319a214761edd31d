package com.apptimize;

class RefreshNodeTask
extends NamedRunnable {
    final NodeRefresher outer;
    final DisposableNode node;

    RefreshNodeTask(NodeRefresher outer, DisposableNode disposableNode) {
        this.outer = outer;
        this.node = disposableNode;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
