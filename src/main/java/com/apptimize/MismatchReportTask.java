package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class MismatchReportTask extends HashMap<String, Object> {
    MismatchReportTask(ServiceClient client, String taskName, String event, Object[] inputs, long msgChecksum, long myChecksum) {
        this(taskName, event, inputs, msgChecksum, myChecksum);
    }

    MismatchReportTask(String taskName, String event, Object[] inputs, long msgChecksum, long myChecksum) {
        put("", taskName);
        put("", event);
        put("", CryptoUtil.rsaEncrypt(Arrays.toString(inputs)));
        put("", msgChecksum);
        put("", myChecksum);
    }
}
