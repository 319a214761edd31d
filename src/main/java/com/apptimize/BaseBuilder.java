/*
 * Base for fluent builders: T is the concrete subclass that self returns, and R is the built
 * result.
 */
package com.apptimize;

public abstract class BaseBuilder<T extends BaseBuilder<T, R>, R> {
    final BuilderContext context;

    BaseBuilder(BuilderContext context) {
        this.context = context;
    }

    protected abstract T self();

    public abstract R build();
}
