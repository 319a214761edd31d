/*
 * Passes a URL request's callback events to the request's owner and to ServiceManager's updating
 * flag. onSuccess hands the JSON result, the connection and the request's urlsHash to the owner's
 * handleResponse, then logs. onStart and onError set updating to true and onEnd sets it to false.
 * Every callback logs under ServiceManager.TAG.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ResponseCallback implements Callback<JSONObject> {
    final UrlCheckTask urlRequest;
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = new String[] {"", "", "", ""};
        STRINGS = new String[encoded.length];
        // Each character is XORed with a key picked by its position modulo 5 from 73, 100, 39, 80
        // and 75, so the character at index 5 wraps back to 73.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            STRINGS[i] = new String(chars).intern();
        }
    }

    ResponseCallback(UrlCheckTask urlRequest) {
        this.urlRequest = urlRequest;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        // The response is handled before the log call, so an exception thrown by handleResponse
        // skips the log line.
        urlRequest.owner.handleResponse(result, connection, urlRequest.urlsHash);
        ApptimizeLogger.logForcedInfo(ServiceManager.TAG, STRINGS[0]);
    }

    @Override
    public void onEnd() {
        ApptimizeLogger.logForcedWarning(ServiceManager.TAG, STRINGS[2]);
        ServiceManager.setUpdating(false);
    }

    @Override
    public void onStart() {
        ApptimizeLogger.logForcedVerbose(ServiceManager.TAG, STRINGS[3]);
        ServiceManager.setUpdating(true);
    }

    @Override
    public void onError() {
        ApptimizeLogger.logForcedVerbose(ServiceManager.TAG, STRINGS[1]);
        ServiceManager.setUpdating(true);
    }
}
