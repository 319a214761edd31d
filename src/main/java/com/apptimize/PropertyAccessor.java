/*
 * Describes typed get and set access to a value of type T on a view of type V, plus its reflective
 * accessor method.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface PropertyAccessor<T, V> {
    Class<V> viewType();
    Method accessorMethod() throws NoSuchMethodException;
    void setValue(V view, T value);
    T getValue(V view);
}
