/*
 * Immutable copy of a builder's three timeouts, taken at construction, so later setter calls on
 * the builder do not affect it.
 */
package com.apptimize;

public class TimeoutSettings {
    final long connectTimeout;
    final long readTimeout;
    final long writeTimeout;

    TimeoutSettings(TimeoutBuilder builder) {
        this.connectTimeout = TimeoutBuilder.getConnectTimeout(builder);
        this.readTimeout = TimeoutBuilder.getReadTimeout(builder);
        this.writeTimeout = TimeoutBuilder.getWriteTimeout(builder);
    }
}
