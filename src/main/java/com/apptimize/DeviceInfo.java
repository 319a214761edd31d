/*
 * Keeps a device's name and system version in an attribute map and answers lookups against it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class DeviceInfo {
    private static final String DEVICE_NAME_KEY = "";
    private static final String SYSTEM_VERSION_KEY = "";

    private final Map<String, Object> attributes = new HashMap<>();

    DeviceInfo(String deviceName, String systemVersion) {
        this.attributes.put(DEVICE_NAME_KEY, deviceName);
        this.attributes.put(SYSTEM_VERSION_KEY, systemVersion);
    }

    Map<String, Object> getAttributes() {
        // Returns a copy, so callers can change it without touching this device's attributes.
        return new HashMap<>(this.attributes);
    }

    Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    /**
     * Use this to tell an absent attribute from one stored as null, since getAttribute returns
     * null for both.
     */
    boolean hasAttribute(String name) {
        return this.attributes.containsKey(name);
    }
}
