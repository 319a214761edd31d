package com.apptimize;

public class DefaultEventQueue extends OrNodeMatcher {
    public DefaultEventQueue(SelectorVisitor selectorVisitor){
        super(selectorVisitor, null);
        this.secondMatcher = new AnyDescendantMatcher(this);
    }
}
