/*
 * Stack visitor over RuleSet nodes that starts from true. It passes a rule set only when the
 * inherited result is true and the bucket from the assigned BucketingVisitor falls in one of its
 * sample ranges.
 */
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
            // The start is inclusive and the end exclusive. Example: bucket 30 matches [0, 50) but
            // not [50, 100), and bucket 50 matches only the second.
            if (matched && BucketingVisitor.getBucket(dispatcher) >= sampleRange.getStart() && BucketingVisitor.getBucket(dispatcher) < sampleRange.getEnd()) {
                return true;
            }
            if (skipGuard != 0)
                break;
        }
        return false;
    }

    // Static setter used to supply the bucket value from outside.
    static BucketingVisitor setDispatcher(SampleRangeFilter filter, BucketingVisitor value) {
        filter.dispatcher = value;
        return value;
    }

    BucketingVisitor dispatcher;
}
