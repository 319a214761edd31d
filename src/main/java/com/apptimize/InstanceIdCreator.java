package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Preference modifier that reuses a stored id string or, when none is stored, creates a random
 * UUID. The result is published to a shared AtomicReference.
 */
class InstanceIdCreator implements PreferenceModifier {
    final AtomicReference<String> storedValue;

    InstanceIdCreator(AtomicReference<String> storedValue) {
        this.storedValue = storedValue;
    }

    @Override
    public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String value = preferences.getString(AppEnvironment.strings[40], null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            // The new id is only staged on the editor. This method does not save it.
            editor.putString(AppEnvironment.strings[40], value);
        }
        // The reference is set on both paths, so the holder always sees the same id the
        // preferences hold or will hold.
        this.storedValue.set(value);
    }
}
