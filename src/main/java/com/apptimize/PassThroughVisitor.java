package com.apptimize;

class PassThroughVisitor extends StackVisitor<ParentRule, ParentRule> {
    public PassThroughVisitor() {
        super(ParentRule.class, null);
    }

    @Override
    protected ParentRule compute(ParentRule x) {
        return x;
    }
}
