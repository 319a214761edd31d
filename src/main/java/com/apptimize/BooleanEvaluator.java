/*
 * Decides, for each Configurable node on the visitor stack, whether the node is active. It
 * combines the parent's result with the targeting state, a sample-range check and an id filter.
 * All three fields must be set before the walk starts.
 */
package com.apptimize;

class BooleanEvaluator extends StackVisitor<Configurable,Boolean> {
    StateResolver stateResolver;
    SampleRangeFilter rangeFilter;
    LongSetFilter idFilter;
    
    public BooleanEvaluator() {
        super(Configurable.class, true);
    }

    @Override
    protected Boolean compute(Configurable e) {
        if(this.idFilter.hasIds() && e instanceof TestVariant) return this.idFilter.isActive();
        boolean exist = current();
        // Checks run in order and later ones override earlier ones, so forcing or an id match
        // restores true even after a failed match or range check.
        if(!this.stateResolver.isMatched()) exist = false;
        if(e instanceof RuleSet && !this.rangeFilter.current()) exist = false;
        if(this.stateResolver.isForced()) exist = true;
        if(this.idFilter.current()) exist = true;
        return exist;
    }
}
