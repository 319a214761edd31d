/*
 * Names the attribute namespaces; each one's key prefix is its lowercased name plus a dot.
 */
package com.apptimize;

import java.util.Locale;

public enum AttributeScope {
    DEFAULT,
    USER_ATTRIBUTES,
    INITIAL_ATTRIBUTES,
    DEVICE_ATTRIBUTES,
    TEST_VARIANTS,
    USER_PROPERTIES,
    USER_SEGMENTS,
    USER_COUNTERS,
    USER_OVERRIDES;

    static final AttributeScope keyMapper = TEST_VARIANTS;

    private final String prefix;

    AttributeScope() {
        // Locale.US keeps the lowercasing the same whatever the device locale is.
        this.prefix = name().toLowerCase(Locale.US) + '.';
    }

    String getPrefix() {
        return prefix;
    }

    /**
     * Strips this scope's prefix, so USER_COUNTERS turns "user_counters.visits" into "visits"; a
     * null key or one without the prefix gives null.
     */
    String getUnqualifiedKey(String key) {
        if (key == null || !key.startsWith(prefix)) {
            return null;
        }
        return key.substring(prefix.length());
    }
}
