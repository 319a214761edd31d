package com.apptimize;

import java.util.HashMap;

class ChecksumCallback extends HashMap<String, Object> {
    final ChecksumMismatchTask this$0;
    final String val$processName;

    ChecksumCallback(ChecksumMismatchTask task, String processName) {
        this.this$0 = task;
        this.val$processName = processName;
        put("", task.owner.name);
        put("", processName);
        put("", task.owner.msgChecksum);
        put("", task.owner.myChecksum);
    }
}
