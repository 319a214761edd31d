package com.apptimize;

class StateSystemStore implements Provider {
    private Rule appliedRule;
    private Rule checkedRule;

    @Override
    public void handle(Rule rule, NamedRunnable next) {
        synchronized (this) {
            appliedRule = rule;
        }
        next.run();
    }

    @Override
    public void passThrough(Rule rule, NamedRunnable next) {
        synchronized (this) {
            checkedRule = rule;
        }
        next.run();
    }

    synchronized Rule getAppliedRule() {
        return appliedRule != null ? appliedRule : checkedRule;
    }
}
