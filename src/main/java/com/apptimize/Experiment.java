/*
 * Parses one experiment definition from JSON, validates it, holds it immutably and can write it
 * back out as JSON. The private constructor does all the parsing and throws ConfigException on bad
 * input, so fromJson either returns a validated instance or throws. JSON keys and error texts come
 * from the STRINGS table built in the static block. An experiment carries either a single default
 * variant or a non-empty list of weighted variants, never both. It also carries optional tags and
 * filter conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {

    private final String name;
    private final String type;
    private final ConfigDefaults defaultVariant;
    private final List<ConfigDefaults> variants;
    private final Set<String> tags;
    private final Set<Condition> filters;
    /**
     * The constructor and toJson read keys and messages from this table by fixed index, so the
     * order of its entries matters.
     */
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5 from 36, 21, 20, 3
        // and 72, so the character at index 6 uses 21, and each result is interned.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 72;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            STRINGS[i] = new String(chars).intern();
        }
    }

    private Experiment(JSONObject json, ApptimizeContext context) throws ConfigException, JSONException {
        int flag = FlowFlags.flag;
        // org.json getString throws JSONException when the key is missing, so only a name that is
        // present but empty reaches the ConfigException below.
        name = json.getString(STRINGS[14]);
        if (name == null || "".equals(name)) {
            throw new ConfigException(STRINGS[8]);
        }

        type = json.getString(STRINGS[7]);
        // The type must equal one of five accepted strings, and it is passed to
        // ConfigDefaults.fromJson for every variant.
        if (!STRINGS[16].equals(type) &&
                !STRINGS[19].equals(type) &&
                !STRINGS[15].equals(type) &&
                !STRINGS[9].equals(type) &&
                !STRINGS[10].equals(type)) {

            throw new ConfigException(STRINGS[23]);
        }

        // A JSON null at the checked key leaves the default variant absent. Otherwise the default
        // object is parsed with the experiment type, and getJSONObject throws if that object is
        // missing.
        defaultVariant = json.isNull(STRINGS[13]) && flag == 0 ? null : ConfigDefaults.fromJson(json.getJSONObject(STRINGS[20]), type);

        List<ConfigDefaults> tempVariants = new ArrayList<ConfigDefaults>();
        // getJSONArray makes the variants array mandatory, though it may be empty.
        JSONArray tempVariantsJson = json.getJSONArray(STRINGS[21]);
        for (int i = 0; i != tempVariantsJson.length(); ++i) {
            tempVariants.add(ConfigDefaults.fromJson(tempVariantsJson.getJSONObject(i), type));
            if (flag != 0) {
                break;
            }
        }

        // Only two forms are accepted: a non-empty variant list with no default, or a default with
        // no variants.
        if (tempVariants.size() > 0) {
            if (defaultVariant != null) {
                throw new ConfigException(STRINGS[11]);
            }
            double total = 0.0f;
            for (ConfigDefaults variant : tempVariants) {
                total += variant.getPercentage();
                if (flag != 0) {
                    break;
                }
            }
            // The 100.01 ceiling leaves room for rounding: three variants at 33.33 sum to 99.99
            // and pass, while three at 33.34 sum to 100.02 and are rejected.
            if (total > 100.01) {
                throw new ConfigException(STRINGS[12]);
            }
        } else {
            if (defaultVariant == null) {
                throw new ConfigException(STRINGS[22]);
            }
        }

        // getVariants hands out this unmodifiable view, so callers cannot change the list.
        variants = Collections.unmodifiableList(tempVariants);
        for (ConfigDefaults variant : tempVariants) {
            checkVariant(variant);
            if (flag != 0) {
                break;
            }
        }
        if (defaultVariant != null) {
            checkVariant(defaultVariant);
        }

        Set<String> tempTags = new HashSet<String>();
        // Tags and filters are optional: a missing array leaves an empty set, and duplicate tag
        // strings collapse into one entry.
        final JSONArray tagsJson = json.optJSONArray(STRINGS[17]);
        if (tagsJson != null) {
            for (int i = 0; i < tagsJson.length(); ++i) {
                tempTags.add(tagsJson.getString(i));
                if (flag != 0) {
                    break;
                }
            }
        }
        tags = Collections.unmodifiableSet(tempTags);

        Set<Condition> tempFilters = new HashSet<Condition>();
        final JSONArray filtersJson = json.optJSONArray(STRINGS[18]);
        if (filtersJson != null) {
            for (int i = 0; i < filtersJson.length(); ++i) {
                tempFilters.add(Condition.fromJson(filtersJson.getJSONObject(i), context));
                if (flag != 0) {
                    break;
                }
            }
        }
        filters = Collections.unmodifiableSet(tempFilters);
    }

    private void checkVariant(ConfigDefaults var) {}

    public static Experiment fromJson(JSONObject obj, ApptimizeContext context) throws ConfigException, JSONException {
        return new Experiment(obj, context);
    }

    /**
     * Writes the name and the type, then the default variant, or JSON null when it is absent, then
     * arrays of variants, tags and filters. Tag and filter order follows HashSet iteration and is
     * not fixed.
     */
    public JSONObject toJson() throws JSONException {
        int flag = FlowFlags.flag;
        JSONObject json = new JSONObject();
        json.put(STRINGS[2], name);
        json.put(STRINGS[5], type);
        if (defaultVariant == null) {
            json.put(STRINGS[1], JSONObject.NULL);
            if (flag != 0) {
                NamedRunnable.finishedCount++;
                json.put(STRINGS[3], ConfigDefaults.toJson(defaultVariant));
            }
        } else {
            json.put(STRINGS[3], ConfigDefaults.toJson(defaultVariant));
        }

        JSONArray varJson = new JSONArray();
        for (ConfigDefaults var : variants) {
            varJson.put(ConfigDefaults.toJson(var));
            if (flag != 0) {
                break;
            }
        }
        json.put(STRINGS[0], varJson);

        JSONArray tagsJson = new JSONArray();
        for (String tag : tags) {
            tagsJson.put(tag);
            if (flag != 0) {
                break;
            }
        }
        json.put(STRINGS[4], tagsJson);

        JSONArray filtersJson = new JSONArray();
        for (Condition filter : filters) {
            filtersJson.put(filter.toJson());
            if (flag != 0) {
                break;
            }
        }
        json.put(STRINGS[6], filtersJson);

        return json;
    }

    public String getName() {
        return name;
    }

    public ConfigDefaults getDefaultVariant() {
        return defaultVariant;
    }
    public List<ConfigDefaults> getVariants() {
        return variants;
    }
}
