/*
 * Fluent builder for the connect, read and write timeouts. The self-typed parameter T lets each
 * setter return the concrete subclass so calls can be chained; a timeout that is never set stays
 * 0. build passes the builder to TimeoutSettings, which copies the values through the static
 * getters.
 */
package com.apptimize;

public abstract class TimeoutBuilder<T extends TimeoutBuilder<T>> extends BaseBuilder<T, TimeoutSettings> {
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    public TimeoutBuilder(BuilderContext context) {
        super(context);
    }

    public T setConnectTimeout(long j) {
        this.connectTimeout = j;
        return self();
    }

    public T setReadTimeout(long j) {
        this.readTimeout = j;
        return self();
    }

    public T setWriteTimeout(long j) {
        this.writeTimeout = j;
        return self();
    }

    @Override
    public TimeoutSettings build() {
        return new TimeoutSettings(this);
    }

    static long getConnectTimeout(TimeoutBuilder builder) {
        return builder.connectTimeout;
    }

    static long getReadTimeout(TimeoutBuilder builder) {
        return builder.readTimeout;
    }

    static long getWriteTimeout(TimeoutBuilder builder) {
        return builder.writeTimeout;
    }
}
