package com.apptimize;

abstract class Connector {
    abstract int getPid();

    abstract void bind();

    abstract void reportSuccess(String taskName, String event, long checksum, Object[] inputs);

    abstract void reportFailure(String taskName, String event, long checksum, Object[] inputs);

    abstract void setCallback(ServiceCallback callback);

    abstract void notifyStart();

    abstract void notifyStop();

    abstract void notifyDisabled();
}
