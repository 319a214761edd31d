/*
 * Map built from a key and an encrypted value supplied by the caller.
 */
package com.apptimize;

import java.util.HashMap;

class EventReport extends HashMap<String, Object> {
    EventReport(EventRecorder recorder, String key, String encryptedValue) {
        put("", key);
        put("", encryptedValue);
    }
}
