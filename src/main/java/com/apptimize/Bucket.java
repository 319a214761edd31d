/*
 * Named list of configs that converts to and from JSON. fromJson reads the name and parses the
 * config array through Config.parseList with the context. toJson writes both back using
 * Config.toJsonArray.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class Bucket {
    private static final String NAME_KEY = "";
    private static final String CONFIGS_KEY = "";

    private final String name;
    private final List<Config> configs;

    Bucket(String name, List<Config> configs) {
        this.name = name;
        this.configs = configs;
    }

    /**
     * getString and getJSONArray throw JSONException when a key is missing or has the wrong type,
     * so a partial object fails as a whole.
     */
    static Bucket fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        return new Bucket(json.getString(NAME_KEY), Config.parseList(json.getJSONArray(CONFIGS_KEY), context));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(NAME_KEY, name).put(CONFIGS_KEY, Config.toJsonArray(configs));
    }

    public String getName() {
        return name;
    }

    public List<Config> getConfigs() {
        return configs;
    }
}
