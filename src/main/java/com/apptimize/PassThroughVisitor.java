package com.apptimize;

class PassThroughVisitor extends StackVisitor<mb, mb> {
    public PassThroughVisitor() {
        super(mb.class, null);
    }

    @Override
    protected mb compute(mb x) {
        return x;
    }
}
