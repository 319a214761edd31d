package com.apptimize;

public abstract class DelayBuilder<T extends DelayBuilder<T>> extends BaseBuilder<T, DelaySettings> {
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    public DelayBuilder(BuilderContext context) {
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
    public DelaySettings build() {
        return new DelaySettings(this);
    }

    static long getConnectTimeout(DelayBuilder builder) {
        return builder.connectTimeout;
    }

    static long getReadTimeout(DelayBuilder builder) {
        return builder.readTimeout;
    }

    static long getWriteTimeout(DelayBuilder builder) {
        return builder.writeTimeout;
    }
}
