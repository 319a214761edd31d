/*
 * Event kinds keyed by lower-cased name, so SCREEN_VIEW gives screen_view and prefix screen_view
 * followed by a dot.
 */
package com.apptimize;

import java.util.Locale;

public enum EventPayload {
    EVENT,
    LIFECYCLE,
    INTERNAL,
    SCREEN_VIEW,
    INTERACTION;

    String getKey() {
        return name().toLowerCase(Locale.US);
    }

    String getV3Prefix() {
        return getKey() + '.';
    }
}
