package com.apptimize;

class SampleRangeFilter extends StackVisitor<ViewRuleSet, Boolean> {
    public SampleRangeFilter() {
        super(ViewRuleSet.class, true);
    }

    @Override
    protected Boolean compute(ViewRuleSet visit) {
        int skipGuard = BuildFlags.loopGuard;
        boolean matched = current();
        for (Range sampleRange : visit.getRootSelector().getRanges()) {
            if (matched && KeyedValueVisitor._access$900(bucketValue) >= sampleRange.getStart() && KeyedValueVisitor._access$900(bucketValue) < sampleRange.getEnd()) {
                return true;
            }
            if (skipGuard != 0)
                break;
        }
        return false;
    }

    // Static setter used to supply the bucket value from outside.
    static KeyedValueVisitor _access$1402(SampleRangeFilter filter, KeyedValueVisitor value) {
        filter.bucketValue = value;
        return value;
    }

    private KeyedValueVisitor bucketValue;
}
