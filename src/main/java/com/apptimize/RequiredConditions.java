/*
 * Holds an immutable list of conditions and converts it to and from a JSON array kept under a key
 * from the static string table. fromJson reads array elements through Condition.fromJson. writeTo
 * adds the array only when the list is non-empty, so an empty set writes nothing and a missing key
 * reads back as an empty set. EMPTY is a shared instance with no conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequiredConditions {
    public final static RequiredConditions EMPTY;

    private final List<Condition> entries;

    private static final String[] strings;

    static {
        // Each entry is masked with a five-value key that repeats over the character positions.
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 61;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            // Interned, so each key is shared with any equal interned string.
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        // EMPTY is created last, after the string table has been assigned.
        EMPTY = new RequiredConditions(Collections.<Condition>emptyList());
    }

    public RequiredConditions(List<Condition> entries) {
        // Copies the input before wrapping it, so later changes to the caller's list do not reach
        // this set.
        this.entries = Collections.unmodifiableList(new ArrayList<Condition>(entries));
    }

    static RequiredConditions fromJson(JSONObject jsonObj, ApptimizeContext config) throws JSONException {
        int guard = FlowFlags.flag;
        List<Condition> entries = new ArrayList<>();
        JSONArray jsonEntries = jsonObj.optJSONArray(strings[0]);
        // optJSONArray returns null for a missing key or a non-array value, and either case leaves
        // the list empty instead of throwing.
        if(jsonEntries != null) {
            int i = 0;

            do {
                if(i >= jsonEntries.length()) {
                    break;
                }

                // getJSONObject throws JSONException for an element that is not an object, and
                // that exception propagates to the caller.
                entries.add(Condition.fromJson(jsonEntries.getJSONObject(i), config));
                ++i;
            } while(guard == 0);
        }

        return new RequiredConditions(entries);
    }

    void writeTo(JSONObject jsonObj) throws JSONException {
        int guard = FlowFlags.flag;
        // An empty set adds no key, so writing and then reading it gives back an empty set.
        if(!this.entries.isEmpty()) {
            JSONArray jsonArr = new JSONArray();

            for (Condition entry : this.entries) {
                jsonArr.put(entry.toJson());
                if(guard != 0) {
                    break;
                }
            }

            jsonObj.put(strings[1], jsonArr);
        }

    }

    /**
     * The list is unmodifiable, so callers cannot change the set through it.
     */
    List<Condition> getConditions() {
        return this.entries;
    }
}
