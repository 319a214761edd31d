/*
 * Builds an OrNodeMatcher whose second matcher is an AnyDescendantMatcher wrapping this matcher.
 */
package com.apptimize;

public class SelfOrDescendantMatcher extends OrNodeMatcher {
    public SelfOrDescendantMatcher(SelectorVisitor selectorVisitor){
        super(selectorVisitor, null);
        // Assigned after super because the descendant matcher needs this object, which Java does
        // not allow as an argument to super.
        this.secondMatcher = new AnyDescendantMatcher(this);
    }
}
