/*
 * Identity converter for a given class: source and target types are both that class, and both
 * directions return the value as is, so toTarget(Boolean.TRUE) returns Boolean.TRUE.
 */
package com.apptimize;

final class BooleanConverter<T> implements BidirectionalConverter<T, T> {
    private final Class<T> type;

    private BooleanConverter(Class<T> type) {
        this.type = type;
    }

    static <T> BooleanConverter<T> forClass(Class<T> type) {
        return new BooleanConverter<T>(type);
    }

    @Override
    public Class<T> getSourceType() {
        return type;
    }

    @Override
    public Class<T> getTargetType() {
        return type;
    }

    @Override
    public T toSource(T target) {
        return target;
    }

    @Override
    public T toTarget(T source) {
        return source;
    }
}
