package com.apptimize;

public class DelaySettings {
    final long connectTimeout;
    final long readTimeout;
    final long writeTimeout;

    DelaySettings(DelayBuilder builder) {
        this.connectTimeout = DelayBuilder._access$2000(builder);
        this.readTimeout = DelayBuilder._access$2100(builder);
        this.writeTimeout = DelayBuilder._access$2200(builder);
    }
}
