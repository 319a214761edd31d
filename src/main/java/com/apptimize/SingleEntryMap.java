/*
 * A HashMap created with one key-value pair already put, which also holds a reference to an
 * ExperimentManager.
 */
package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    final ExperimentManager owner;

    SingleEntryMap(ExperimentManager owner, String key, Object value) {
        this.owner = owner;
        put(key, value);
    }
}
