package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Visitor that collects the keys of visited ExperimentValue configs while its id filter is active
 * or its state resolver reports a match. Both fields must be set before visiting.
 */
class KeyCollector extends Visitor {
    LongSetFilter idFilter;
    StateResolver stateResolver;
    final Set<String> keys = new HashSet<>();

    @Override
    public boolean visit(Config config) {
        // The set drops duplicate keys, and other Config types are ignored.
        if (config instanceof ExperimentValue && (idFilter.isActive() || stateResolver.isMatched())) {
            keys.add(((ExperimentValue) config).getKey());
        }
        // This returns true for every config, including those it skips.
        return true;
    }
}
