package com.apptimize;

public abstract class ValueProvider<T> {
    static boolean debug;
    static boolean enabled;

    public abstract T provide();
}
