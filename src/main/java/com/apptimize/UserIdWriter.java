/*
 * Preference modifier that, when applied, writes the user id captured at construction into the
 * editor as a string, under the key at index 42 of AppEnvironment's string table.
 */
package com.apptimize;

import android.content.SharedPreferences;

class UserIdWriter implements PreferenceModifier {
    final String userId;

    UserIdWriter(String userId) {
        this.userId = userId;
    }

    @Override
    public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(AppEnvironment.strings[42], this.userId);
    }
}
