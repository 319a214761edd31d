/*
 * Receives channel messages and moves each payload onto the runtime's dispatcher, where
 * AppStateMessageTask applies it through applyPayload. The six message callbacks all take this
 * same path and differ only in name. A disconnect instead schedules a view update.
 */
package com.apptimize;

import org.json.JSONObject;

class AppStateListener implements ApptimizeMessageHandler {
    final ApptimizeRuntime runtime;

    AppStateListener(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    private void dispatch(JSONObject message) {
        // Posting defers the payload to the dispatcher instead of handling it on the thread that
        // delivered the message.
        runtime.dispatcher.post(new AppStateMessageTask(this, message));
    }

    @Override
    public void onExperiments(JSONObject message) {
        dispatch(message);
    }

    @Override
    public void onEvents(JSONObject message) {
        dispatch(message);
    }

    @Override
    public void onTrackingData(JSONObject message) {
        dispatch(message);
    }

    @Override
    public void onDeviceInfo(JSONObject message) {
        dispatch(message);
    }

    @Override
    public void onUserData(JSONObject message) {
        dispatch(message);
    }

    @Override
    public void onMessage(JSONObject message) {
        dispatch(message);
    }

    @Override
    public void onDisconnect() {
        runtime.scheduleViewUpdate();
    }
}
