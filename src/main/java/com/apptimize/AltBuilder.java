/*
 * Concrete FilterBuilder whose self() returns this, so chained setters return AltBuilder.
 */
package com.apptimize;

class AltBuilder extends FilterBuilder<AltBuilder> {
    protected AltBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected AltBuilder self() {
        return this;
    }
}
