/*
 * Base64-encodes bytes into one string with no line breaks.
 */
package com.apptimize;

import android.util.Base64;

final class Encoder {
    private Encoder() {
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
