/*
 * Handles the response to an upload. A success whose status field equals the expected text sets
 * the request's acknowledged flag and is logged at info level. Other responses are logged in full
 * as warnings, and so are acknowledged ones while debug is on. Start, end and error are each
 * logged with a fixed message.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class UploadResponseHandler implements Callback<JSONObject> {
    final RequestRunner outer;
    private static final String[] STRINGS = new String[7];

    static {
        // Messages are stored encoded and decoded once, when the class loads.
        String[] encoded = {"", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    UploadResponseHandler(RequestRunner request) {
        this.outer = request;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // Each character is XORed with one of five keys chosen by its position mod 5; for
            // example, position 7 uses the third key. Applying the same step twice restores the
            // input.
            switch (pos % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void onSuccess(JSONObject response, HttpURLConnection connection) {
        if (STRINGS[3].equals(response.optString(STRINGS[4]))) {
            this.outer.parent.acknowledged.set(true);
            ApptimizeLogger.logInfo(UrlFetcher.TAG, STRINGS[5]);
            // With debug on, an acknowledged response also falls through and is logged in full.
            if (!ValueProvider.debug) {
                return;
            }
        }
        ApptimizeLogger.logWarning(UrlFetcher.TAG, STRINGS[2] + response.toString());
    }

    @Override
    public void onStart() {
        ApptimizeLogger.logVerbose(UrlFetcher.TAG, STRINGS[0]);
    }

    @Override
    public void onEnd() {
        ApptimizeLogger.logVerbose(UrlFetcher.TAG, STRINGS[6]);
    }

    @Override
    public void onError() {
        ApptimizeLogger.logDebug(UrlFetcher.TAG, STRINGS[1]);
    }
}
