package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigLoaderHandler {
    final RemoteConfigLoader owner;
    final Context2 config;

    ConfigLoaderHandler(RemoteConfigLoader owner, Context2 config) {
        this.owner = owner;
        this.config = config;
    }

    void onResult(JSONObject json) throws JSONException, ConfigException {
        ConfigSnapshot state = ConfigSnapshot.fromJson(json, config);
        synchronized (owner) {
            owner.response = state;
        }
    }
}
