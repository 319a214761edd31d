/*
 * JSON object prefilled with the two LinearLayout orientation constants under fixed keys.
 */
package com.apptimize;

import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

class OrientationValues extends JSONObject {
    private static final String[] NAMES = {"", ""};

    OrientationValues() {
        try {
            put(NAMES[0], LinearLayout.HORIZONTAL);
            put(NAMES[1], LinearLayout.VERTICAL);
        } catch (JSONException e) {
            ApptimizeLogger.logLocalDebugWithThrowable(LinearLayoutBindings.tag, NAMES[0], e);
        }
    }
}
