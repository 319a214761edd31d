package com.apptimize;

public abstract class AbstractFilter implements SelectorVisitor {
   public abstract boolean matches(Event event);

   @Override
   public boolean visit(ExperimentContainer testStore) {
      return this.matches((Event) testStore);
   }

   @Override
   public boolean visit(ParentRule parentRule) {
      return this.matches((Event) parentRule);
   }

   @Override
   public boolean visit(SiblingRule siblingRule) {
      return this.matches((Event) siblingRule);
   }

   @Override
   public boolean visit(ViewRuleSet viewRuleSet) {
      return this.matches((Event) viewRuleSet);
   }

   @Override
   public boolean visit(Variant experiment) {
      return this.matches((Event) experiment);
   }

   @Override
   public boolean visit(Config config) {
      return this.matches((Event) config);
   }

   @Override
   public boolean visit(ChildRule childRule) {
      return this.matches((Event) childRule);
   }

   @Override
   public boolean visit(DescendantRule descendantRule) {
      return this.matches((Event) descendantRule);
   }
}
