/*
 * Map of report fields: task name, event, both checksums, and the inputs turned into text by
 * Arrays.toString and then RSA-encrypted through CryptoUtil.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class CallMismatchReport extends HashMap<String, Object> {
    /**
     * The client argument is not used; this constructor just delegates to the other one.
     */
    CallMismatchReport(ServiceClient client, String taskName, String event, Object[] inputs, long msgChecksum, long myChecksum) {
        this(taskName, event, inputs, msgChecksum, myChecksum);
    }

    CallMismatchReport(String taskName, String event, Object[] inputs, long msgChecksum, long myChecksum) {
        put("", taskName);
        put("", event);
        put("", CryptoUtil.rsaEncrypt(Arrays.toString(inputs)));
        put("", msgChecksum);
        put("", myChecksum);
    }
}
