package com.apptimize;

class TimestampMismatchReport extends CallMismatchReport {
    TimestampMismatchReport(ProcessMessageRelay relay, String trackType, String event, Object[] params, long timestamp, long completeTimestamp) {
        super(trackType, event, params, timestamp, completeTimestamp);
    }
}
