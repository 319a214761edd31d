package com.apptimize;

import java.util.HashMap;

class TimingsReport extends HashMap<String, Object> {
    TimingsReport(PendingTimings timings, String dataSource) {
        put("", timings.primaryTime);
        put("", timings.secondaryTime);
        put("", timings.optionalTime);
        put("", timings.firstFlag);
        put("", timings.secondFlag);
        put("", timings.sourceFlag);
        put("", dataSource);
    }
}
