package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParentRule implements Event, Configurable {
    private static final String ID_KEY = "";
    private static final String CONFIGS_KEY = "";

    private final StyleSpec forceSpec;
    private final ItemList conditions;
    private final long id;
    private final List<Config> configs;

    ParentRule(StyleSpec forceSpec, ItemList conditions, long id, List<Config> configs) {
        this.forceSpec = forceSpec;
        this.conditions = conditions;
        this.id = id;
        this.configs = Collections.unmodifiableList(new ArrayList<>(configs));
    }

    static ParentRule fromJson(JSONObject json, Context2 context) throws JSONException {
        List<Config> configs = new ArrayList<>();
        JSONArray array = json.getJSONArray(CONFIGS_KEY);
        for (int i = 0; i < array.length(); i++) {
            configs.add(Config.parse(array.getJSONObject(i), context));
        }
        return new ParentRule(StyleSpec.fromJson(json, context), ItemList.fromJson(json, context), json.getLong(ID_KEY), configs);
    }

    long getId() {
        return id;
    }

    @Override
    public List<Condition> getAnyConditions() {
        return forceSpec.getConditions();
    }

    @Override
    public List<Condition> getAllConditions() {
        return conditions.getConditions();
    }

    @Override
    public boolean accept(SelectorVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Event> getChildren() {
        return new ArrayList<Event>(configs);
    }
}
