package com.apptimize;

class TimestampMismatchTask extends MismatchReportTask {
    TimestampMismatchTask(ProcessMessageRelay relay, String trackType, String event, Object[] params, long timestamp, long completeTimestamp) {
        super(trackType, event, params, timestamp, completeTimestamp);
    }
}
