package com.apptimize;

/**
 * Converts between Number and Integer. toTarget truncates with intValue, so 2.9 becomes 2, and
 * toSource returns the Integer itself.
 */
class IntConverter implements BidirectionalConverter<Number, Integer> {
    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }

    @Override
    public Number toSource(Integer target) {
        return target;
    }

    @Override
    public Integer toTarget(Number source) {
        return source.intValue();
    }
}
