/*
 * Handles one JSON response. It first offers the response to the ServiceManager's config, and if
 * the config handles it, processing ends there. Otherwise the response is parsed into an
 * ExperimentContainer and an etag is read from a response header. Both are then passed to the
 * updater with the URL hash and an UpdateCallbackTask. JSON and config errors are logged, not
 * rethrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseTask extends NamedRunnable {
    final ServiceManager owner;
    final JSONObject response;
    final HttpURLConnection connection;
    final String urlsHash;

    ResponseTask(ServiceManager owner, JSONObject response, HttpURLConnection connection, String urlsHash) {
        this.owner = owner;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            // A null config skips this step and goes straight to parsing.
            if (owner.config != null) {
                owner.config.update(response);
                // For a response the config handled, this clears the updating state and skips the
                // test-store update entirely.
                if (owner.config.isHandled()) {
                    ServiceManager.setUpdating(false);
                    return;
                }
            }

            ExperimentContainer metaData = ExperimentContainer.fromJson(response, owner.platform);
            // messages[1] names the header to read. getHeaderField returns null when that header
            // is absent, so etag may be null.
            String etag = connection.getHeaderField(messages[1]);
            // When the updater runs this callback, it sets ServiceManager's updating state to
            // true.
            owner.updater.applyTestStore(metaData, urlsHash, etag, new UpdateCallbackTask(this));
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(ServiceManager.TAG, messages[0], e);
        } catch (ConfigException e) {
            ApptimizeLogger.logErrorWithThrowable(ServiceManager.TAG, messages[2], e);
        }
    }

    private static final String[] messages;

    static {
        // Decode the obfuscated string constants
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        // Each character of every string is XORed with the key for its index modulo 5; for
        // example, index 4 uses 98.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }
}
