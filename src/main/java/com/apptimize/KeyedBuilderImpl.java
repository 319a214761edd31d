/*
 * Concrete KeyedBuilder whose self() returns this, so chained setters return KeyedBuilderImpl.
 */
package com.apptimize;

class KeyedBuilderImpl extends KeyedBuilder<KeyedBuilderImpl> {
    protected KeyedBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected KeyedBuilderImpl self() {
        return this;
    }
}
