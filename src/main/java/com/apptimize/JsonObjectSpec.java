/*
 * Describes a JSON object property as a PropertyType whose value is a JSONObject, and keeps a map
 * of named child property types. serialize takes the base description from the superclass and adds
 * one nested object holding every child's own serialization. Children are serialized recursively
 * with the same evaluation hash, so nested specs produce nested objects.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectSpec extends PropertyType<JSONObject> {

    /**
     * The empty initial map is always replaced by the constructor's copy.
     */
    private Map<String, PropertyType<?>> children = new HashMap<>();

    JsonObjectSpec(Map<String, PropertyType<?>> children) {
        super(names[0], JSONObject.class);
        // Copying the map means later changes to the caller's map do not change the serialized
        // children.
        this.children = new HashMap<>(children);
    }

    /**
     * Masked constants: the type name passed to the superclass and the key under which the
     * children are stored.
     */
    private static final String[] names = { decode(""), decode("") };

    // Reverses the XOR masking applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The masks repeat every five characters, so characters 1 and 6 are both XORed with
            // 121.
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 54;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    protected JSONObject serialize(String evaluationHash) throws JSONException {
        final JSONObject jsonObject = super.serialize(evaluationHash);
        JSONObject serializedChildren = new JSONObject();
        for (Map.Entry<String, PropertyType<?>> entry : children.entrySet()) {
            // A JSONException from any child stops the whole serialization. No partial object is
            // returned.
            serializedChildren.put(entry.getKey(), entry.getValue().serialize(evaluationHash));
        }
        jsonObject.put(names[1], serializedChildren);
        return jsonObject;
    }
}
