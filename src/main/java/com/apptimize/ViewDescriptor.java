/*
 * JSON description of a view: its numeric id and, when the view has one, its resource entry name.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ViewDescriptor extends JSONObject {
    private static final String[] KEYS = {"", ""};

    ViewDescriptor(ViewTracker tracker, View view) {
        try {
            put(KEYS[0], view.getId());
            // A view with View.NO_ID has no resource entry, so the name lookup is skipped.
            if (view.getId() != View.NO_ID) {
                put(KEYS[1], view.getResources().getResourceEntryName(view.getId()));
            }
        } catch (JSONException | Resources.NotFoundException e) {
            ApptimizeLogger.logLocalDebugWithThrowable(ViewTracker.tag, KEYS[0], e);
        }
    }
}
