package com.apptimize;

public class DelaySettings {
    final long connectTimeout;
    final long readTimeout;
    final long writeTimeout;

    DelaySettings(DelayBuilder builder) {
        this.connectTimeout = DelayBuilder.getConnectTimeout(builder);
        this.readTimeout = DelayBuilder.getReadTimeout(builder);
        this.writeTimeout = DelayBuilder.getWriteTimeout(builder);
    }
}
