package com.apptimize;

class SampleRangeFilter extends StackVisitor<RuleSet, Boolean> {
    public SampleRangeFilter() {
        super(RuleSet.class, true);
    }

    @Override
    protected Boolean compute(RuleSet visit) {
        int skipGuard = FlowFlags.loopGuard;
        boolean matched = current();
        for (Range sampleRange : visit.getSampleRanges().getRanges()) {
            if (matched && KeyedValueVisitor.getBucket(dispatcher) >= sampleRange.getStart() && KeyedValueVisitor.getBucket(dispatcher) < sampleRange.getEnd()) {
                return true;
            }
            if (skipGuard != 0)
                break;
        }
        return false;
    }

    // Static setter used to supply the bucket value from outside.
    static KeyedValueVisitor setDispatcher(SampleRangeFilter filter, KeyedValueVisitor value) {
        filter.dispatcher = value;
        return value;
    }

    KeyedValueVisitor dispatcher;
}
