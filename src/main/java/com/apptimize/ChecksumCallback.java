package com.apptimize;

import java.util.HashMap;

class ChecksumCallback extends HashMap<String, Object> {
    ChecksumCallback(ChecksumMismatchTask task, String processName) {
        put("", task.owner.name);
        put("", processName);
        put("", task.owner.msgChecksum);
        put("", task.owner.myChecksum);
    }
}
