package com.apptimize;

public class PairVisitor extends AbstractVisitor {
    protected SelectorVisitor first;
    protected SelectorVisitor second;

    public PairVisitor(SelectorVisitor first, SelectorVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(Event x) {
        x.a(this.first);
        x.a(this.second);
    }
}
