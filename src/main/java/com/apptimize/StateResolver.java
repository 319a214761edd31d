package com.apptimize;

import java.util.List;

public class StateResolver extends StackVisitor<Configurable, vp> {
    private final Evaluation stateSource;

    public StateResolver(Evaluation stateSource) {
        super(Configurable.class, vp.a());
        this.stateSource = stateSource;
    }

    @Override
    protected vp compute(Configurable x) {
        boolean includeMatched = anyMatch(x.getAnyConditions(), this.stateSource);
        boolean excludeUnmatched = allMatch(x.getAllConditions(), this.stateSource);
        boolean enabled = isVisible();
        if (includeMatched) {
            enabled = false;
        }
        if (!(includeMatched || excludeUnmatched)) {
            enabled = true;
        }
        return new vp(enabled, includeMatched, excludeUnmatched);
    }

    private static boolean anyMatch(List<Condition> source, Evaluation state) {
        for (Condition condition : source) {
            Boolean conditionEvalResult = condition.evaluate(state);
            if (conditionEvalResult != null && conditionEvalResult.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    private static boolean allMatch(List<Condition> source, Evaluation state) {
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

    public boolean isVisible() {
        return current().c;
    }

    public boolean isActive() {
        return current().b;
    }

    public boolean isEnabled() {
        return current().a;
    }
}
