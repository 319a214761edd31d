/*
 * With only one process, forwarding a call just finishes the named task entry locally and
 * broadcasting does nothing. getPid returns 0, and bind, releaseOwnership and notifyDisabled are
 * no-ops. Ownership requests are granted at once through the registered callback.
 */
package com.apptimize;

/**
 * Connector for an app that runs in one process: there is no other process to reach.
 */
class SingleProcessConnector extends Connector {
    private ProcessSettings settings;

    public SingleProcessConnector(ProcessSettings settings){
        this.settings = settings;
    }

    @Override
    public void forwardCall(String taskName, String event, long checksum, Object[] inputs) {
        // event, checksum and inputs are ignored; finishing the local entry is the only effect.
        settings.getTaskEntry(taskName).finish();
    }

    /**
     * There is no other process to broadcast to, so the call does nothing.
     */
    @Override
    public void broadcastCall(String taskName, String event, long checksum, Object[] inputs) {
    }

    @Override
    public int getPid() {
        return 0;
    }

    @Override
    public void bind() { }

    @Override
    public void releaseOwnership() { }

    @Override
    public void notifyDisabled() { }

    private OwnershipCallback callback = null;

    @Override
    public void setCallback(OwnershipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void requestOwnership() {
        // Without a callback the request is dropped; with one, ownership is granted synchronously
        // on the calling thread.
        if (callback != null)
            callback.onOwnershipGranted();
    }

}
