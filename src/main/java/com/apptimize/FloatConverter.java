package com.apptimize;

/**
 * Converts between Number and Float. toTarget narrows with floatValue, so a long or double can
 * lose precision, and toSource returns the Float itself.
 */
class FloatConverter implements BidirectionalConverter<Number, Float> {
    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetType() {
        return Float.class;
    }

    @Override
    public Number toSource(Float target) {
        return target;
    }

    @Override
    public Float toTarget(Number source) {
        return source.floatValue();
    }
}
