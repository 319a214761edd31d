/*
 * Visitor that logs, for each test variant it visits, whether the evaluator currently reports
 * enabled, along with the variant id and the filter and resolver states.
 */
package com.apptimize;

class ClauseVisitor extends Visitor {
    private static final String ENABLED = "";
    private static final String DISABLED = "";

    /**
     * The constructor does not set these three fields, so they must be assigned before visit runs.
     */
    StateResolver stateResolver;
    LongSetFilter idFilter;
    BooleanEvaluator evaluator;

    ClauseVisitor(Marker marker) {
    }

    @Override
    public boolean visit(TestVariant rule) {
        boolean enabled = evaluator.current();
        ApptimizeLogger.logVerbose(StateSyncManager.LOG_TAG, (enabled ? ENABLED : DISABLED) + rule.getVariantId() + idFilter.isActive() + stateResolver.isForced() + stateResolver.isMatched());
        // Returns true whatever the evaluator reports.
        return true;
    }
}
