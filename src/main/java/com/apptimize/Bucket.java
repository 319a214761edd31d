package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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

    static Bucket fromJson(JSONObject json, Context2 context) throws JSONException {
        List<Config> configs = new ArrayList<>();
        JSONArray array = json.getJSONArray(CONFIGS_KEY);
        for (int i = 0; i < array.length(); i++) {
            configs.add(Config.parse(array.getJSONObject(i), context));
        }
        return new Bucket(json.getString(NAME_KEY), configs);
    }

    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Config config : configs) {
            array.put(config.toJsonObject());
        }
        return new JSONObject().put(NAME_KEY, name).put(CONFIGS_KEY, array);
    }

    public String getName() {
        return name;
    }

    public List<Config> getConfigs() {
        return configs;
    }
}
