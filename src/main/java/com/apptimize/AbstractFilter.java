/*
 * Adapts SelectorVisitor to a single predicate. Every visit overload sends its node to matches, so
 * a subclass decides all eight node types with one method, and the visitor's result is exactly
 * that boolean.
 */
package com.apptimize;

public abstract class AbstractFilter implements SelectorVisitor {
   /**
    * Subclasses put the real test here; it gets each node typed only as RuleNode, so any per-type
    * handling has to check the node's runtime type itself.
    */
   public abstract boolean matches(RuleNode node);

   @Override
   public boolean visit(ExperimentContainer testStore) {
      return this.matches(testStore);
   }

   @Override
   public boolean visit(ConfigSet configSet) {
      return this.matches(configSet);
   }

   @Override
   public boolean visit(SamplingRule samplingRule) {
      return this.matches(samplingRule);
   }

   @Override
   public boolean visit(RuleSet ruleSet) {
      return this.matches(ruleSet);
   }

   @Override
   public boolean visit(Variant experiment) {
      return this.matches(experiment);
   }

   @Override
   public boolean visit(Config config) {
      return this.matches(config);
   }

   @Override
   public boolean visit(TestVariant variant) {
      return this.matches(variant);
   }

   @Override
   public boolean visit(DescendantRule descendantRule) {
      return this.matches(descendantRule);
   }
}
