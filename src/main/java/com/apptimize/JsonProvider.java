/*
 * Configurable source of serialized and payload JSON arrays for an Evaluation, along with a
 * version number.
 */
package com.apptimize;

import org.json.JSONArray;

public interface JsonProvider extends Configurable {
    JSONArray getSerialized(Evaluation context);
    JSONArray getPayload(Evaluation context);
    Long getVersion();
}
