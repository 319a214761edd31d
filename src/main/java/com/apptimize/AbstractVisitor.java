/*
 * Sends every typed callback of SelectorVisitor into one abstract visit(RuleNode), so a subclass
 * handles all node kinds in a single method. Each of the eight overloads here casts its argument
 * to RuleNode, forwards it and returns true.
 */
package com.apptimize;

public abstract class AbstractVisitor implements SelectorVisitor {
    /**
     * Receives every node whatever its concrete type; ChainDispatcher and PairVisitor put their
     * whole behaviour here.
     */
    public abstract void visit(RuleNode node);

    @Override
    public boolean visit(ExperimentContainer node) {
        // The cast selects the abstract RuleNode overload; without it this call would pick this
        // same overload again and recurse forever.
        visit((RuleNode) node);
        return true;
    }

    @Override
    public boolean visit(ConfigSet node) {
        visit((RuleNode) node);
        return true;
    }

    @Override
    public boolean visit(SamplingRule node) {
        visit((RuleNode) node);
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
