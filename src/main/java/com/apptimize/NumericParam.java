/*
 * Describes a numeric property as a PropertyType of Number that carries a JSON payload and an
 * enabled flag. Instances come only from the factory, which always sets the flag to false.
 * serialize extends the superclass's JSON with the payload and the flag under two decoded keys.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class NumericParam extends PropertyType<Number> {

    private final JSONObject payload;
    /**
     * Written into the serialized output under names[0]. The factory shown always sets it to
     * false.
     */
    private final boolean enabled;

    private static final String[] names = { decode(""), decode(""), decode("") };

    // Reverses the XOR masking applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The masks cycle by position, so characters 0 and 5 are both XORed with 14.
            switch (i % 5) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private NumericParam(final JSONObject payload, final boolean enabled) {
        // names[2] is the type name passed to the superclass. The other two constants are
        // serialization keys.
        super(names[2], Number.class);
        this.payload = payload;
        this.enabled = enabled;
    }

    public static NumericParam of(final JSONObject payload) {
        return new NumericParam(payload, false);
    }

    @Override
    protected JSONObject serialize(final String evaluationHash) throws JSONException {
        final JSONObject json = super.serialize(evaluationHash);
        // With org.json, putting a null payload removes the key, so a null payload leaves it out
        // of the output.
        json.put(names[1], payload);
        json.put(names[0], enabled);
        return json;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
