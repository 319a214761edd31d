package com.apptimize;

class TimingBuilder extends DelayBuilder<TimingBuilder> {
    protected TimingBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected TimingBuilder self() {
        return this;
    }
}
