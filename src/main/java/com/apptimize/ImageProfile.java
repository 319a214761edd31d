package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class ImageProfile {
    JSONObject describe(BitmapDrawable drawable) throws JSONException {
        return new DrawableSizeJson(this, drawable);
    }
}
