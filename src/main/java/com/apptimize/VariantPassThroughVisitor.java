/*
 * Stack visitor over TestVariant nodes whose compute step returns each node unchanged; it passes
 * null to the base constructor.
 */
package com.apptimize;

class VariantPassThroughVisitor extends StackVisitor<TestVariant, TestVariant> {
    public VariantPassThroughVisitor() {
        super(TestVariant.class, null);
    }

    @Override
    protected TestVariant compute(TestVariant x) {
        return x;
    }
}
