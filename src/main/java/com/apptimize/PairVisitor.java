/*
 * Sends each node to two visitors in turn, first then second, by having the node accept each one.
 */
package com.apptimize;

public class PairVisitor extends AbstractVisitor {
    /**
     * Protected and non-final so that VisitorChain can assign both after calling super.
     */
    protected SelectorVisitor first;
    protected SelectorVisitor second;

    public PairVisitor(SelectorVisitor first, SelectorVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(RuleNode x) {
        x.accept(this.first);
        x.accept(this.second);
    }
}
