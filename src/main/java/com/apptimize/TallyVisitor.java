/*
 * While a rule tree is walked, tallies the test name of each variant whose condition holds;
 * evaluator must be set before visiting.
 */
package com.apptimize;

class TallyVisitor extends Visitor {
    final ValueTracker tracker;
    BooleanEvaluator evaluator;

    TallyVisitor(ValueTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean visit(TestVariant rule) {
        if (evaluator.current()) {
            tracker.tally(rule.getTestName());
        }
        return true;
    }
}
