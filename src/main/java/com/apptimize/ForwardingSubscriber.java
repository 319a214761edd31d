package com.apptimize;

class ForwardingSubscriber extends AbstractVisitor {
    ForwardingSubscriber(VisitorChain chain) {
        this.outer = chain;
    }

    @Override
    public void visit(RuleNode visit) {
        int skipGuard = StackVisitor.flag;
        for (StackVisitor visitor : outer.visitors) {
            visitor.leave(visit);
            if (skipGuard != 0)
                break;
        }
    }

    final VisitorChain outer;

    ForwardingSubscriber(VisitorChain chain, Marker marker) {
        this(chain);
    }
}
