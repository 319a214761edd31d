/*
 * Holds the key read from the builder when constructed.
 */
package com.apptimize;

public class KeyedSpec {
    final String key;

    KeyedSpec(KeyedBuilder builder) {
        this.key = builder.key;
    }
}
