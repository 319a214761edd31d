package com.apptimize;

/**
 * Immutable key and value pair with package-visible fields.
 */
public class FilterItem {
    final String key;
    final Object value;

    FilterItem(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
