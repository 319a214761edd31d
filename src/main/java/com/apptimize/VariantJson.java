/*
 * A JSON object filled at construction with a variant id and the variant's serialized form and
 * payload, both computed for the given Evaluation. The inputs are also kept as fields. Keys come
 * from a table filled when the class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariantJson extends JSONObject {
    private static final String[] keys;

    static {
        keys = new String[]{
                decode(""),
                decode(""),
                decode("")
        };
    }

    final Long variantId;
    final JsonProvider variant;
    final Evaluation state;
    final CommandRouter commandRouter;

    VariantJson(CommandRouter router, Long variantId, JsonProvider variant, Evaluation state) throws JSONException {
        // Starts as an empty JSONObject before the three entries are added.
        super();
        this.commandRouter = router;
        this.variantId = variantId;
        this.variant = variant;
        this.state = state;

        // Unboxing means a null variantId throws NullPointerException before any entry is added.
        put(keys[0], variantId.longValue());
        // The serialized form goes under index 2 and the payload under index 1; both are computed
        // from the same state.
        put(keys[2], variant.getSerialized(state));
        put(keys[1], variant.getPayload(state));
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
