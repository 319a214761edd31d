/*
 * Single-method contract that turns a string into a value of type T.
 */
package com.apptimize;

interface ValueParser<T> {
    T parse(String str);
}
