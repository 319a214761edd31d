/*
 * Bundles the device, maps and settings one evaluation needs with a time, a version and a sequence
 * number. It is built through the public constructor and then varied through the with methods,
 * each of which returns a new instance differing in one field and leaves the original untouched.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class Evaluation {
    final DeviceInfo deviceInfo;
    final Map<String, Object> attributes;
    final Map<String, Object> defaults;
    final Map<String, Boolean> flags;
    final List<Map<String, Object>> propertySets;
    final Map<String, Set<String>> customEvents;
    final EventBinding settings;
    final long time;
    final int version;
    final int sequenceNumber;

    /**
     * Time and version start at 0 until withTime or withVersion sets them.
     */
    Evaluation(DeviceInfo deviceInfo, Map<String, Object> attributes, Map<String, Object> defaults, Map<String, Boolean> flags, List<Map<String, Object>> propertySets, Map<String, Set<String>> customEvents, EventBinding settings, int sequenceNumber) {
        this(deviceInfo, attributes, defaults, flags, propertySets, customEvents, settings, 0L, 0, sequenceNumber);
    }

    /**
     * Fields are assigned as given and no collection is copied, so every instance derived through
     * the with methods shares the same maps and list.
     */
    private Evaluation(DeviceInfo deviceInfo, Map<String, Object> attributes, Map<String, Object> defaults, Map<String, Boolean> flags, List<Map<String, Object>> propertySets, Map<String, Set<String>> customEvents, EventBinding settings, long time, int version, int sequenceNumber) {
        this.deviceInfo = deviceInfo;
        this.attributes = attributes;
        this.defaults = defaults;
        this.flags = flags;
        this.propertySets = propertySets;
        this.customEvents = customEvents;
        this.settings = settings;
        this.time = time;
        this.version = version;
        this.sequenceNumber = sequenceNumber;
    }

    Evaluation withAttributes(Map<String, Object> attributes) {
        return new Evaluation(deviceInfo, attributes, defaults, flags, propertySets, customEvents, settings, time, version, sequenceNumber);
    }

    /**
     * Example: e.withTime(5000L).withVersion(2) yields a third instance with time 5000 and version
     * 2, while e still has 0 and 0.
     */
    Evaluation withTime(long time) {
        return new Evaluation(deviceInfo, attributes, defaults, flags, propertySets, customEvents, settings, time, version, sequenceNumber);
    }

    Evaluation withVersion(int version) {
        return new Evaluation(deviceInfo, attributes, defaults, flags, propertySets, customEvents, settings, time, version, sequenceNumber);
    }

    Evaluation forSequence(int sequenceNumber) {
        return new Evaluation(deviceInfo, attributes, defaults, flags, propertySets, customEvents, settings, time, version, sequenceNumber);
    }

    DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    EventBinding getSettings() {
        return settings;
    }

    /**
     * Returns the attributes map itself, the same one withAttributes replaces.
     */
    Map<String, Object> getUrlParameters() {
        return attributes;
    }

    int getSequenceNumber() {
        return sequenceNumber;
    }
}
