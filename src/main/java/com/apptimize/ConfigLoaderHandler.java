/*
 * Parses a JSON response into a ConfigSnapshot and stores it on the loader.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigLoaderHandler {
    final RemoteConfigLoader owner;
    final ApptimizeContext config;

    ConfigLoaderHandler(RemoteConfigLoader owner, ApptimizeContext config) {
        this.owner = owner;
        this.config = config;
    }

    void onResult(JSONObject json) throws JSONException, ConfigException {
        // Parsing happens outside the lock, so a parse failure throws before the stored response
        // is touched.
        ConfigSnapshot state = ConfigSnapshot.fromJson(json, config);
        // Locks on the loader itself, so code synchronized on that loader sees the new response.
        synchronized (owner) {
            owner.response = state;
        }
    }
}
