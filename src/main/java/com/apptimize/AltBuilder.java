package com.apptimize;

class AltBuilder extends SimpleBuilder<AltBuilder> {
    protected AltBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected AltBuilder self() {
        return this;
    }
}
