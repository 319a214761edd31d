package com.apptimize;

/**
 * Converts values between a source type S and a target type T.
 */
public interface BidirectionalConverter<S, T> {

    Class<S> getSourceType();

    Class<? extends T> getTargetType();

    S toSource(T target);

    T toTarget(S source);
}
