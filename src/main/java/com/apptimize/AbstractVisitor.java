package com.apptimize;

public abstract class AbstractVisitor implements SelectorVisitor {
    public abstract void visit(Event ev);

    @Override
    public boolean visit(ExperimentContainer event) {
        visit((Event) event);
        return true;
    }

    @Override
    public boolean visit(ParentRule event) {
        visit((Event) event);
        return true;
    }

    @Override
    public boolean visit(SiblingRule event) {
        visit((Event) event);
        return true;
    }

    @Override
    public boolean visit(ViewRuleSet child) {
        visit((Event) child);
        return true;
    }

    @Override
    public boolean visit(ChildRule rule) {
        visit((Event) rule);
        return true;
    }

    @Override
    public boolean visit(Config config) {
        visit((Event) config);
        return true;
    }

    @Override
    public boolean visit(DescendantRule element) {
        visit((Event) element);
        return true;
    }

    @Override
    public boolean visit(Variant type) {
        visit((Event) type);
        return true;
    }
}
