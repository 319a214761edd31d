/*
 * Wraps a list of attribute maps, copying the outer list at construction; the maps inside are
 * still shared with the caller.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AttributeProvider {
    private final List<Map<String, Object>> attributeSets;

    AttributeProvider(List<Map<String, Object>> attributeSets) {
        this.attributeSets = new ArrayList<>(attributeSets);
    }

    List<Map<String, Object>> getAttributeSets() {
        return attributeSets;
    }
}
