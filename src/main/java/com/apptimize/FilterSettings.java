package com.apptimize;

import java.util.List;
import java.util.Set;

public class FilterSettings {
    final int limit;
    final Set<Long> ids;
    final List<FilterItem> items;

    FilterSettings(FilterBuilder builder) {
        this.limit = FilterBuilder._access$1500(builder);
        this.ids = FilterBuilder._access$1600(builder);
        this.items = FilterBuilder._access$1700(builder);
    }
}
