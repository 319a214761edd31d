/*
 * Abstract connection that reports a pid, binds, forwards or broadcasts named task calls with a
 * checksum and inputs, and requests or releases ownership through a callback.
 */
package com.apptimize;

abstract class Connector {
    abstract int getPid();

    abstract void bind();

    abstract void forwardCall(String taskName, String event, long checksum, Object[] inputs);

    abstract void broadcastCall(String taskName, String event, long checksum, Object[] inputs);

    abstract void setCallback(OwnershipCallback callback);

    abstract void requestOwnership();

    abstract void releaseOwnership();

    abstract void notifyDisabled();
}
