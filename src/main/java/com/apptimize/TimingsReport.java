/*
 * Map filled at construction with the pending setup timings and the name of the data source.
 */
package com.apptimize;

import java.util.HashMap;

class TimingsReport extends HashMap<String, Object> {
    TimingsReport(PendingTimings timings, String dataSource) {
        put("", timings.setupTime);
        put("", timings.metadataWaitTime);
        put("", timings.metadataTimeout);
        put("", timings.firstRun);
        put("", timings.versionChanged);
        put("", timings.onMainThread);
        put("", dataSource);
    }
}
