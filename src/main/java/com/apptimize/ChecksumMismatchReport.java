/*
 * Map of mismatch details taken from a task's owner: its name and two checksums, plus the given
 * process name.
 */
package com.apptimize;

import java.util.HashMap;

class ChecksumMismatchReport extends HashMap<String, Object> {
    ChecksumMismatchReport(ChecksumMismatchTask task, String processName) {
        put("", task.owner.name);
        put("", processName);
        put("", task.owner.msgChecksum);
        put("", task.owner.myChecksum);
    }
}
