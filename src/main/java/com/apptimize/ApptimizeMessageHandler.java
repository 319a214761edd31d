/*
 * Callback contract for incoming JSON messages, with one method per message kind, a general
 * onMessage, and a disconnect notice.
 */
package com.apptimize;

import org.json.JSONObject;

public interface ApptimizeMessageHandler {
    public void onExperiments(JSONObject message);
    public void onEvents(JSONObject message);
    public void onTrackingData(JSONObject message);
    public void onDeviceInfo(JSONObject message);
    public void onUserData(JSONObject message);
    public void onMessage(JSONObject message);
    public void onDisconnect();
}
