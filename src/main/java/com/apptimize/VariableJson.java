package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariableJson extends JSONObject {
    private static final String[] keys = {"", "", ""};

    final CommandRouter commandRouter;
    final ApptimizeVar variable;

    VariableJson(CommandRouter router, ApptimizeVar variable, String name, Object value) throws JSONException {
        super();
        this.commandRouter = router;
        this.variable = variable;

        put(keys[0], name);
        put(keys[1], ApptimizeVar.getType(variable));
        put(keys[2], JSONObject.wrap(value));
    }
}
