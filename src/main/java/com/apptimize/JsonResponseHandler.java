/*
 * Passes each fetch outcome on to ServiceManager and sets the shared AtomicBoolean to true for
 * success, unchanged and empty results but not for failure, so the owner of the flag can tell
 * whether a usable reply arrived.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class JsonResponseHandler implements UrlFetchCallback<JSONObject> {

    final AtomicBoolean success;
    final String urlsHash;
    final ServiceManager serviceManager;

    JsonResponseHandler(ServiceManager serviceManager, AtomicBoolean success, String urlsHash) {
        this.serviceManager = serviceManager;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    /**
     * Sets the flag before it passes on the JSON, the connection and the stored urlsHash, so the
     * flag already reads true while handleResponse runs.
     */
    @Override
    public void onSuccess(JSONObject jSONObject, HttpURLConnection httpURLConnection) {
        this.success.set(true);
        this.serviceManager.handleResponse(jSONObject, httpURLConnection, this.urlsHash);
    }

    @Override
    public void onFailure() {
        this.serviceManager.handleFailure();
    }

    @Override
    public void onUnchanged() {
        this.success.set(true);
        this.serviceManager.handleUnchanged();
    }

    @Override
    public void onEmpty() {
        this.success.set(true);
        this.serviceManager.handleEmpty();
    }
}
