/*
 * Receives a session's start and stop, and each event as a JSONObject.
 */
package com.apptimize;

import org.json.JSONObject;

public interface SessionCallback
{

    void onStart();

    void onStop();

    void onEvent(JSONObject data);
}
