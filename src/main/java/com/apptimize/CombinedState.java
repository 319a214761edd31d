package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class CombinedState {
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
    public final ChildRule adPart;
    public final th statePart;

    public CombinedState(ChildRule adPart, th statePart) {
        this.adPart = adPart;
        this.statePart = statePart;
        if (adPart == null || statePart == null) throw new NullPointerException();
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

    public static CombinedState create(ChildRule adPart) {
        th statePart = th.c();
        return new CombinedState(adPart, statePart);
    }

    public static CombinedState replaceAd(ChildRule adPart, CombinedState old) {
        if(adPart.getVariantId() != old.adPart.getVariantId()) {
            throw new IllegalStateException(CombinedState.strings[2]);
        }
        return new CombinedState(adPart, old.statePart);
    }

    public static CombinedState fromJson(JSONObject obj, ApptimizeContext ctx) throws JSONException {
        th state = th.a(obj.getJSONObject(CombinedState.strings[4]));
        ChildRule ad = ChildRule.fromJson(obj.getJSONObject(CombinedState.strings[3]), ctx);
        return new CombinedState(ad, state);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(CombinedState.strings[0], this.adPart.toJson());
        obj.put(CombinedState.strings[1], this.statePart.a());
        return obj;
    }

    void dispatch() {
        for (Config config : this.adPart.getConfigs()) {
            if (!(config instanceof ExperimentValue)) {
                this.statePart.b();
                return;
            }
        }
        this.statePart.d();
    }
}
