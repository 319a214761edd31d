/*
 * Mismatch report that passes the task name, event, inputs and both checksums to
 * CallMismatchReport.
 */
package com.apptimize;

class TimestampMismatchReport extends CallMismatchReport {
    TimestampMismatchReport(ProcessMessageRelay relay, String taskName, String event, Object[] inputs, long msgChecksum, long myChecksum) {
        super(taskName, event, inputs, msgChecksum, myChecksum);
    }
}
