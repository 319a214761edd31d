/*
 * Abstract visitor whose visit step ignores every rule node it receives.
 */
package com.apptimize;

abstract class Visitor extends AbstractVisitor {
    @Override
    public void visit(RuleNode node) {
    }
}
