package com.apptimize;

/**
 * Tracer which performs no traces.
 */
class NoopTrace extends Connector {
    private BuildFlags2 buildFlags;

    public NoopTrace(BuildFlags2 buildFlags){
        this.buildFlags = buildFlags;
    }

    @Override
    public void start(String method, String uri, long queryTimeNs, Object[] extraParams) {
        buildFlags.getFlag(method).resolve().evaluate();
    }

    @Override
    public void complete(String resultLength, String error, long startTime, Object[] extraParams) {
    }

    @Override
    public int getActiveCount() {
        return 0;
    }

    @Override
    public void reset() { }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    private ServiceCallback callback = null;

    @Override
    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void notifyCallback() {
        if (callback != null)
            callback.onCallback();
    }

}
