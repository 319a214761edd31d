/*
 * Concrete TimeoutBuilder whose self() returns this, so chained setters return TimingBuilder.
 */
package com.apptimize;

class TimingBuilder extends TimeoutBuilder<TimingBuilder> {
    protected TimingBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected TimingBuilder self() {
        return this;
    }
}
