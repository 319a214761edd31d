/*
 * Type descriptor pairing a type name with the Java class of its values, with shared constants for
 * the common kinds. serialize writes the type name and an evaluation hash into a new JSON object.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

class PropertyType<T> {
    static boolean verbose;
    private static final String[] NAMES = {"", "", "", "", "", "", ""};

    /**
     * INT and NUMBER both accept any Number; only their names tell them apart.
     */
    static final PropertyType<Number> INT = new PropertyType<Number>(NAMES[0], Number.class);
    static final PropertyType<Number> NUMBER = new PropertyType<Number>(NAMES[1], Number.class);
    static final PropertyType<Boolean> BOOLEAN = new PropertyType<Boolean>(NAMES[2], Boolean.class);
    static final PropertyType<Object> STANDARD = new PropertyType<Object>(NAMES[3], Object.class);
    /**
     * IMAGE takes the seventh name, because the fifth and sixth are used as JSON keys in
     * serialize.
     */
    static final PropertyType<Drawable> IMAGE = new PropertyType<Drawable>(NAMES[6], Drawable.class);

    private final String typeName;
    private final Class<T> valueClass;

    PropertyType(String typeName, Class<T> valueClass) {
        this.typeName = typeName;
        this.valueClass = valueClass;
    }

    Class<T> getValueClass() {
        return valueClass;
    }

    protected JSONObject serialize(String evaluationHash) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(NAMES[4], typeName);
        json.put(NAMES[5], evaluationHash);
        return json;
    }
}
