/*
 * Computes a TargetingState for each Configurable node by evaluating its any-conditions and
 * all-conditions against an Evaluation. Results are stacked through StackVisitor, so a node
 * inherits its parent's exclusion. BooleanEvaluator reads isMatched and isForced during the same
 * walk.
 */
package com.apptimize;

import java.util.List;

public class StateResolver extends StackVisitor<Configurable, TargetingState> {
    private final Evaluation stateSource;

    public StateResolver(Evaluation stateSource) {
        super(Configurable.class, TargetingState.initial());
        this.stateSource = stateSource;
    }

    @Override
    protected TargetingState compute(Configurable x) {
        boolean forced = anyMatch(x.getAnyConditions(), this.stateSource);
        boolean matched = allMatch(x.getAllConditions(), this.stateSource);
        // compute runs before its result is pushed, so current() still holds the parent's state
        // and exclusion is inherited.
        boolean excluded = isExcluded();
        // A forced node clears any inherited exclusion. A node that is neither forced nor matched
        // is always excluded. Example: with an excluded parent, a node whose all-conditions match
        // but none of whose any-conditions hold stays excluded; one true any-condition makes it
        // not excluded.
        if (forced) {
            excluded = false;
        }
        if (!(forced || matched)) {
            excluded = true;
        }
        return new TargetingState(excluded, forced, matched);
    }

    private static boolean anyMatch(List<Condition> source, Evaluation state) {
        for (Condition condition : source) {
            Boolean conditionEvalResult = condition.evaluate(state);
            // A null result counts as false here, and an empty list gives false.
            if (conditionEvalResult != null && conditionEvalResult.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    private static boolean allMatch(List<Condition> source, Evaluation state) {
        // A null or empty list counts as matched; a null result from any condition fails the whole
        // check.
        if (source == null) {
            return true;
        }
        for (Condition condition : source) {
            Boolean conditionEvalResult = condition.evaluate(state);
            if (conditionEvalResult == null || !conditionEvalResult.booleanValue()) {
                return false;
            }
        }
        return true;
    }

    public boolean isExcluded() {
        return current().excluded;
    }

    public boolean isMatched() {
        return current().matched;
    }

    public boolean isForced() {
        return current().forced;
    }
}
