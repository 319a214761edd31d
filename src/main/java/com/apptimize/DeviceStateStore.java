/*
 * Holds a state map and hands out copies taken under the object's lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class DeviceStateStore {
    private final Map<String, Object> state = new HashMap<>();

    synchronized Map<String, Object> getState() {
        return new HashMap<>(state);
    }
}
