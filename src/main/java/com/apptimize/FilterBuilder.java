/*
 * Collects a limit, a set of ids and a list of FilterItem through chained setters that return
 * self(), then build passes the builder itself to FilterSettings. Static accessors expose the
 * stored values, and fields never set read as 0 or null.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class FilterBuilder<T extends FilterBuilder<T>> extends BaseBuilder<T, FilterSettings> {
    private int limit;
    private Set<Long> ids;
    private List<FilterItem> items;

    public FilterBuilder(BuilderContext context) {
        super(context);
    }

    public T setLimit(int i) {
        this.limit = i;
        return self();
    }

    /**
     * Keeps the caller's set by reference and makes no copy here.
     */
    public T setIds(Set<Long> set) {
        this.ids = set;
        return self();
    }

    public T setItems(List<FilterItem> list) {
        this.items = list;
        return self();
    }

    @Override
    public FilterSettings build() {
        return new FilterSettings(this);
    }

    static int getLimit(FilterBuilder builder) {
        return builder.limit;
    }

    static Set getIds(FilterBuilder builder) {
        return builder.ids;
    }

    static List getItems(FilterBuilder builder) {
        return builder.items;
    }
}
