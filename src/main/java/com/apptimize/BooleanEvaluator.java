package com.apptimize;

class BooleanEvaluator extends StackVisitor<Configurable,Boolean> {
    private StateResolver stateResolver;
    private SampleRangeFilter sessionCheck;
    private LongSetFilter eventCheck;
    
    public BooleanEvaluator() {
        super(Configurable.class, true);
    }

    @Override
    protected Boolean compute(Configurable e) {
        if(this.eventCheck.hasIds() && e instanceof ChildRule) return this.eventCheck.isActive();
        boolean exist = current();
        if(!this.stateResolver.isActive()) exist = false;
        if(e instanceof ViewRuleSet && !this.sessionCheck.current()) exist = false;
        if(this.stateResolver.isEnabled()) exist = true;
        if(this.eventCheck.current()) exist = true;
        return exist;
    }
}
