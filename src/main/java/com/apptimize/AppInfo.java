/*
 * Holder of app-level settings read from properties: environment, distribution, server region and
 * two intervals. The Long intervals may be null, and Apptimize.setupComponents substitutes 3000
 * when the sync interval is missing.
 */
package com.apptimize;

class AppInfo {
    final String environment;
    final String distribution;
    final String serverRegion;
    final Long refreshIntervalMillis;
    final Long syncIntervalMillis;

    AppInfo(String environment, String distribution, String serverRegion, Long refreshIntervalMillis, Long syncIntervalMillis) {
        this.environment = environment;
        this.distribution = distribution;
        this.serverRegion = serverRegion;
        this.refreshIntervalMillis = refreshIntervalMillis;
        this.syncIntervalMillis = syncIntervalMillis;
    }
}
