package com.apptimize;

import java.util.HashMap;

class EventTask extends HashMap<String, Object> {
    EventTask(EventRecorder recorder, String key, String encryptedValue) {
        put("", key);
        put("", encryptedValue);
    }
}
