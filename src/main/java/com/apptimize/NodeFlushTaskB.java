package com.apptimize;

class NodeFlushTaskB extends NamedRunnable {
    final NodeTaskOwner outer;
    final DisposableNode node;

    NodeFlushTaskB(NodeTaskOwner outer, DisposableNode node) {
        this.outer = outer;
        this.node = node;
    }

    @Override
    public void run() {
        node.flush();
    }
}
