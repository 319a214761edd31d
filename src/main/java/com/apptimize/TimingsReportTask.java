package com.apptimize;

import java.util.HashMap;

class TimingsReportTask extends HashMap<String, Object> {
    final PendingTimings this$0;
    final String val$dataSource;

    TimingsReportTask(PendingTimings timings, String dataSource) {
        this.this$0 = timings;
        this.val$dataSource = dataSource;
        put("", timings.primaryTime);
        put("", timings.secondaryTime);
        put("", timings.optionalTime);
        put("", timings.firstFlag);
        put("", timings.secondFlag);
        put("", timings.sourceFlag);
        put("", dataSource);
    }
}
