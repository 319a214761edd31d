package com.apptimize;

import org.json.JSONArray;

public interface JsonProvider extends Configurable {
    JSONArray getSerialized(Context2 context);
    JSONArray getPayload(Context2 context);
    Long getVersion();
}
