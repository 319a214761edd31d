package com.apptimize;

import android.content.SharedPreferences;

class TokenCallback implements PreferenceModifier {
    final String token;

    TokenCallback(String token) {
        this.token = token;
    }

    @Override
    public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(AppEnvironment.strings[42], this.token);
    }
}
