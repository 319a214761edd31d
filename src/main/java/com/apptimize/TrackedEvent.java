/*
 * Event that exposes a name and a value of generic types.
 */
package com.apptimize;

interface TrackedEvent<K, V> {
    K getName();

    V getValue();
}
