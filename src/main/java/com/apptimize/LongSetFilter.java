package com.apptimize;

import java.util.Set;

public class LongSetFilter extends StackVisitor<Experiment, Boolean> {
    public LongSetFilter(Set<Long> ids) {
        super(Experiment.class, false);

        this.ids = ids;
    }

    public boolean isActive() {
        return current();
    }

    public boolean hasIds() {
        return !ids.isEmpty();
    }

    @Override
    protected Boolean compute(Experiment visit) {
        return ids.contains(visit.getId());
    }

    private final Set<Long> ids;
}
