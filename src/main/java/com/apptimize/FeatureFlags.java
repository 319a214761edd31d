/*
 * Holds the latest flag results and a combined attribute map, and apply recomputes both together
 * from named condition lists. Every method synchronizes on the instance. The getters return
 * copies, so callers never see later updates through a map they already hold.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FeatureFlags {
    private Map<String, Boolean> flags = new HashMap<>();
    private Map<String, Object> attributes = new HashMap<>();

    synchronized void apply(Map<String, List<Condition>> definitions, Evaluation evaluation) {
        Map<String, Boolean> result = new HashMap<>();
        for (Map.Entry<String, List<Condition>> definition : definitions.entrySet()) {
            // A flag starts on, so a flag with an empty condition list stays on. For example,
            // conditions returning true and then null turn the flag off at the second one, and the
            // loop stops there.
            boolean on = true;
            for (Condition condition : definition.getValue()) {
                Boolean matched = condition.evaluate(evaluation);
                if (matched == null || !matched) {
                    on = false;
                    break;
                }
            }
            result.put(definition.getKey(), on);
        }
        flags = result;
        // Attributes are rebuilt from the evaluation's attributes each time instead of building on
        // the previous map.
        attributes = new HashMap<>(evaluation.attributes);
        // putAll runs after the copy, so a flag result replaces any evaluation attribute that has
        // the same name.
        attributes.putAll(result);
    }

    synchronized Map<String, Object> getAll() {
        return new HashMap<>(attributes);
    }

    synchronized Map<String, Boolean> getFlags() {
        return new HashMap<>(flags);
    }
}
