package com.apptimize;

class NodeFlushTaskB extends Counter {
    final NodeTaskOwnerB outer;
    final DisposableNode node;

    NodeFlushTaskB(NodeTaskOwnerB outer, DisposableNode node) {
        this.outer = outer;
        this.node = node;
    }

    @Override
    public void run() {
        node.flush();
    }
}
