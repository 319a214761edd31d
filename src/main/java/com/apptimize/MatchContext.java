package com.apptimize;

import android.view.View;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;

/**
 * Resolves a named property for one view. It looks up the registry's binding for that view and
 * key, prefers a value already in the bindings map, and otherwise reads the value live from the
 * view. No view or no binding gives null. Read failures are logged as warnings and also give null.
 */
final class MatchContext {
    private static final String TAG = MatchContext.class.getSimpleName();
    private final ActionRegistry registry;
    private final View view;
    private final Map<Binding<?, ?, ?>, Object> bindings;

    MatchContext() {
        // This form has no view and no registry, so every resolve returns null.
        this(null, null, Collections.<Binding<?, ?, ?>, Object>emptyMap());
    }

    MatchContext(ActionRegistry registry, View view, Map<Binding<?, ?, ?>, Object> bindings) {
        this.registry = registry;
        this.view = view;
        this.bindings = bindings;
    }

    Object resolve(String key) {
        // The view is checked first because, in the empty form, the registry is also null.
        if (view == null) {
            return null;
        }
        Binding<?, ?, ?> binding = registry.findBinding(view, key);
        if (binding == null) {
            return null;
        }
        // containsKey tells a stored null apart from an absent entry. A binding mapped to null
        // returns null without reading the view.
        if (bindings.containsKey(binding)) {
            return bindings.get(binding);
        }
        try {
            return binding.getValue(view);
        } catch (JSONException | ViewPropertyException e) {
            // The key serves as the warning message, which identifies which property failed to
            // read.
            ApptimizeLogger.logWarningWithThrowable(TAG, key, e);
            return null;
        }
    }
}
