/*
 * Builds EventRecords from an attribute map that describes a component by its kind and class name,
 * with an optional context class name and an optional index.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

final class ComponentFactory {
    private static final String[] KEYS = {"", "", "", ""};

    private ComponentFactory() {}

    static EventRecord create(String kind, Class<?> type, Class<?> context) {
        return createIndexed(kind, type, context, null);
    }

    /**
     * The int index is boxed and so is always put into the map.
     */
    static EventRecord create(String kind, Class<?> type, Class<?> context, int index) {
        return createIndexed(kind, type, context, index);
    }

    /**
     * A null context or a null index leaves that key out of the map. For example, create without
     * an index yields at most three entries.
     */
    static EventRecord createIndexed(String kind, Class<?> type, Class<?> context, Integer index) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put(KEYS[0], kind);
        attributes.put(KEYS[1], type.getName());
        if (context != null) {
            attributes.put(KEYS[2], context.getName());
        }
        if (index != null) {
            attributes.put(KEYS[3], index);
        }
        return new EventRecord(attributes);
    }
}
