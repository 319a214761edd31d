/*
 * Visitor over the rule tree, with one visit overload per node type. Each RuleNode's accept
 * selects the overload for its own class and returns the visitor's boolean.
 */
package com.apptimize;

interface SelectorVisitor {
    boolean visit(ExperimentContainer container);

    boolean visit(ConfigSet rule);

    boolean visit(SamplingRule rule);

    boolean visit(RuleSet ruleSet);

    boolean visit(Variant variant);

    boolean visit(Config config);

    boolean visit(TestVariant rule);

    boolean visit(DescendantRule rule);
}
