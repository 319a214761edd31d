/*
 * Callback that applies changes to a SharedPreferences editor, with the preferences also given for
 * reading.
 */
package com.apptimize;

import android.content.SharedPreferences;

interface PreferenceModifier {
    void modify(SharedPreferences preferences, SharedPreferences.Editor editor);
}
