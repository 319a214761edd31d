/*
 * Abstract supplier of a T value, with two static boolean flags shared by every subclass.
 */
package com.apptimize;

abstract class ValueProvider<T> {
    static boolean debug;
    static boolean enabled;

    abstract T provide();
}
