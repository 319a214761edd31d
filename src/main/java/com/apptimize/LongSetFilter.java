/*
 * Stack visitor over TestVariant nodes that starts from false and yields true for a variant whose
 * id is in the given set.
 */
package com.apptimize;

import java.util.Set;

public class LongSetFilter extends StackVisitor<TestVariant, Boolean> {
    public LongSetFilter(Set<Long> ids) {
        super(TestVariant.class, false);

        this.ids = ids;
    }

    public boolean isActive() {
        return current();
    }

    /**
     * With an empty set this is false, and compute can never match.
     */
    public boolean hasIds() {
        return !ids.isEmpty();
    }

    @Override
    protected Boolean compute(TestVariant visit) {
        return ids.contains(visit.getVariantId());
    }

    private final Set<Long> ids;
}
