/*
 * Pairs a TestVariant with its ChangeState and converts the pair to and from JSON. replaceVariant
 * swaps in a new variant while keeping the existing state. dispatch marks the state changed or
 * unchanged from the kinds of configs the variant holds. Field names and the error message come
 * from the strings table, which is filled when the class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class CombinedState {
    /**
     * toJson writes under indexes 0 and 1, fromJson reads indexes 4 and 3, and replaceVariant uses
     * index 2 as its exception message.
     */
    private static final String[] strings;
    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }
    public final TestVariant variantPart;
    public final ChangeState statePart;

    public CombinedState(TestVariant variantPart, ChangeState statePart) {
        this.variantPart = variantPart;
        this.statePart = statePart;
        // The check runs after assignment, but the throw means no instance with a null part is
        // ever returned.
        if (variantPart == null || statePart == null) throw new NullPointerException();
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static CombinedState create(TestVariant variantPart) {
        // A new pair always starts from ChangeState.initial().
        return new CombinedState(variantPart, ChangeState.initial());
    }

    public static CombinedState replaceVariant(TestVariant variantPart, CombinedState old) {
        // The variant can be replaced only by one with the same id; the old statePart is carried
        // over unchanged.
        if(variantPart.getVariantId() != old.variantPart.getVariantId()) {
            throw new IllegalStateException(CombinedState.strings[2]);
        }
        return new CombinedState(variantPart, old.statePart);
    }

    public static CombinedState fromJson(JSONObject obj, ApptimizeContext ctx) throws JSONException {
        // The state is read before the variant; getJSONObject throws JSONException if either key
        // is missing or does not hold an object.
        ChangeState state = ChangeState.fromJson(obj.getJSONObject(CombinedState.strings[4]));
        TestVariant variant = TestVariant.fromJson(obj.getJSONObject(CombinedState.strings[3]), ctx);
        return new CombinedState(variant, state);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(CombinedState.strings[0], this.variantPart.toJson());
        obj.put(CombinedState.strings[1], this.statePart.toJson());
        return obj;
    }

    void dispatch() {
        // The first config that is not an ExperimentValue marks the state changed and stops the
        // loop. If every config is an ExperimentValue, or there are none, the state is marked
        // unchanged.
        for (Config config : this.variantPart.getConfigs()) {
            if (!(config instanceof ExperimentValue)) {
                this.statePart.markChanged();
                return;
            }
        }
        this.statePart.markUnchanged();
    }
}
