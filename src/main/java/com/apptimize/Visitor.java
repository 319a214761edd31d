package com.apptimize;

abstract class Visitor implements SelectorVisitor {
    @Override
    public boolean visit(ExperimentContainer container) {
        return true;
    }

    @Override
    public boolean visit(ParentRule rule) {
        return true;
    }

    @Override
    public boolean visit(SiblingRule rule) {
        return true;
    }

    @Override
    public boolean visit(ViewRuleSet ruleSet) {
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        return true;
    }

    @Override
    public boolean visit(Config config) {
        return true;
    }

    @Override
    public boolean visit(ChildRule rule) {
        return true;
    }

    @Override
    public boolean visit(DescendantRule rule) {
        return true;
    }
}
