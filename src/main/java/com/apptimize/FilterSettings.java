package com.apptimize;

import java.util.List;
import java.util.Set;

/**
 * Snapshot of a limit, an id set and an item list, read from a FilterBuilder through its static
 * accessors when constructed.
 */
public class FilterSettings {
    final int limit;
    final Set<Long> ids;
    final List<FilterItem> items;

    FilterSettings(FilterBuilder builder) {
        this.limit = FilterBuilder.getLimit(builder);
        this.ids = FilterBuilder.getIds(builder);
        this.items = FilterBuilder.getItems(builder);
    }
}
