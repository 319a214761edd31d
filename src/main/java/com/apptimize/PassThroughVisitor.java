/*
 * Tracks the nearest enclosing ConfigSet during a walk by pushing each visited ConfigSet
 * unchanged; the stack starts with null.
 */
package com.apptimize;

class PassThroughVisitor extends StackVisitor<ConfigSet, ConfigSet> {
    public PassThroughVisitor() {
        super(ConfigSet.class, null);
    }

    @Override
    protected ConfigSet compute(ConfigSet x) {
        return x;
    }
}
