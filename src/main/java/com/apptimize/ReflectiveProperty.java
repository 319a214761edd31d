/*
 * Property accessor that reads and writes a view property by reflection, looking up the named
 * public getter and setter on the view class on every call. The setter is found by name and value
 * type, and the getter by name with no parameters. Lookup failures become
 * UnsupportedOperationException, and failures of the call itself become IllegalStateException.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectiveProperty<T, V> implements PropertyAccessor<T, V> {
    private static final String[] PREFIXES = {"", ""};
    private final Class<V> viewClass;
    private final Class<T> valueType;
    private final String getterName;
    private final String setterName;

    private ReflectiveProperty(Class<V> viewClass, Class<T> valueType, String getterName, String setterName) {
        this.viewClass = viewClass;
        this.valueType = valueType;
        this.getterName = getterName;
        this.setterName = setterName;
    }

    // One name: the property, read and written through the prefixed getter and setter.
    // Three names: the property, its getter and its setter.
    static <T, V> ReflectiveProperty<T, V> of(Class<V> viewClass, Class<T> valueType, String... names) {
        if (names.length == 1) {
            return new ReflectiveProperty<T, V>(viewClass, valueType, PREFIXES[0] + names[0], PREFIXES[1] + names[0]);
        }
        // Any count other than one reads indexes 1 and 2, so zero or two names throw
        // ArrayIndexOutOfBoundsException, and names after the third are ignored.
        return new ReflectiveProperty<T, V>(viewClass, valueType, names[1], names[2]);
    }

    @Override
    public Class<V> viewType() {
        return viewClass;
    }

    @Override
    public Method accessorMethod() throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, whose parameter is exactly
        // valueType, so Integer.TYPE and Integer.class do not match each other.
        return viewClass.getMethod(setterName, valueType);
    }

    @Override
    public void setValue(V view, T value) {
        try {
            // The setter is looked up again on every call; nothing is cached.
            accessorMethod().invoke(view, value);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue(V view) {
        try {
            // The unchecked cast is not checked here, so a wrong type only fails later, where the
            // caller uses the value.
            return (T) viewClass.getMethod(getterName).invoke(view);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
