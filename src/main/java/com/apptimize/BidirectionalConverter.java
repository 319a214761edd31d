package com.apptimize;

import org.json.JSONException;

/**
 * Converts values between a source type S and a target type T.
 */
public interface BidirectionalConverter<S, T> {

    Class<S> getSourceType();

    Class<? extends T> getTargetType();

    S toSource(T target) throws JSONException;

    T toTarget(S source) throws JSONException;
}
