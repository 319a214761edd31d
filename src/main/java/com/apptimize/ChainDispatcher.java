/*
 * Forwards every node to each StackVisitor registered in the VisitorChain, in the order they were
 * added, so each can push its computed value.
 */
package com.apptimize;

class ChainDispatcher extends AbstractVisitor {
    final VisitorChain chain;

    ChainDispatcher(VisitorChain chain) {
        this.chain = chain;
    }

    @Override
    public void visit(RuleNode x) {
        for (StackVisitor<?, ?> visitor : this.chain.visitors) {
            visitor.visit(x);
        }
    }
}
