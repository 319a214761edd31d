package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class MismatchReportTask extends HashMap<String, Object> {
    final ServiceClient this$0;

    MismatchReportTask(ServiceClient client, String taskName, String event, Object[] inputs, long msgChecksum, long myChecksum) {
        this.this$0 = client;
        put("", taskName);
        put("", event);
        put("", CryptoUtil.rsaEncrypt(Arrays.toString(inputs)));
        put("", msgChecksum);
        put("", myChecksum);
    }
}
