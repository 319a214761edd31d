package com.apptimize;

/**
 * Visitor that passes each visited node to leave on the chain's stack visitors, in list order.
 */
class LeaveDispatcher extends AbstractVisitor {
    LeaveDispatcher(VisitorChain chain) {
        this.outer = chain;
    }

    @Override
    public void visit(RuleNode visit) {
        // The flag is read once, before the loop. When it is nonzero, only the first visitor gets
        // leave.
        int skipGuard = StackVisitor.flag;
        for (StackVisitor visitor : outer.visitors) {
            visitor.leave(visit);
            if (skipGuard != 0)
                break;
        }
    }

    final VisitorChain outer;

    /**
     * The marker is ignored, so this behaves exactly like the one-argument constructor.
     */
    LeaveDispatcher(VisitorChain chain, Marker marker) {
        this(chain);
    }
}
