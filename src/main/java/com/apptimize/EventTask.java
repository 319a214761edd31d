package com.apptimize;

import java.util.HashMap;

class EventTask extends HashMap<String, Object> {
    final EventRecorder this$0;
    final String val$key;
    final String val$encryptedValue;

    EventTask(EventRecorder recorder, String key, String encryptedValue) {
        this.this$0 = recorder;
        this.val$key = key;
        this.val$encryptedValue = encryptedValue;
        put("", key);
        put("", encryptedValue);
    }
}
