package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class TimestampMismatchTask extends HashMap<String, Object> {
    final ProcessMessageRelay this$0;

    TimestampMismatchTask(ProcessMessageRelay relay, String trackType, String event, Object[] params, long timestamp, long completeTimestamp) {
        this.this$0 = relay;
        put("", trackType);
        put("", event);
        put("", CryptoUtil.rsaEncrypt(Arrays.toString(params)));
        put("", timestamp);
        put("", completeTimestamp);
    }
}
