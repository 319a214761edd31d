package com.apptimize;

public abstract class AbstractVisitor implements SelectorVisitor {
    public abstract void visit(RuleNode ev);

    @Override
    public boolean visit(ExperimentContainer event) {
        visit((RuleNode) event);
        return true;
    }

    @Override
    public boolean visit(ConfigSet event) {
        visit((RuleNode) event);
        return true;
    }

    @Override
    public boolean visit(SamplingRule event) {
        visit((RuleNode) event);
        return true;
    }

    @Override
    public boolean visit(RuleSet child) {
        visit((RuleNode) child);
        return true;
    }

    @Override
    public boolean visit(TestVariant rule) {
        visit((RuleNode) rule);
        return true;
    }

    @Override
    public boolean visit(Config config) {
        visit((RuleNode) config);
        return true;
    }

    @Override
    public boolean visit(DescendantRule element) {
        visit((RuleNode) element);
        return true;
    }

    @Override
    public boolean visit(Variant type) {
        visit((RuleNode) type);
        return true;
    }
}
