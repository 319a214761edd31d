package com.apptimize;

class VariantPassThroughVisitor extends StackVisitor<ChildRule, ChildRule> {
    public VariantPassThroughVisitor() {
        super(ChildRule.class, null);
    }

    @Override
    protected ChildRule compute(ChildRule x) {
        return x;
    }
}
