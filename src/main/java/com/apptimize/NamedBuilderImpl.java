/*
 * Concrete NamedBuilder whose self() returns this, so chained setters return NamedBuilderImpl.
 */
package com.apptimize;

class NamedBuilderImpl extends NamedBuilder<NamedBuilderImpl> {
    protected NamedBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected NamedBuilderImpl self() {
        return this;
    }
}
