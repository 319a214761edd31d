/*
 * Reports one URI to a PageTracker: run() builds a JSON object holding a fixed entry plus the URI
 * string and passes it to tracker.upload. The static block fills messages, which supplies the JSON
 * keys, the fixed value and the warning text.
 */
package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class UriReportTask extends NamedRunnable {
    final PageTracker tracker;
    final URI uri;
    /**
     * Slot 0 is the warning text, slots 1 and 2 a constant key and value, and slot 3 the key for
     * the URI.
     */
    private final static String[] messages;

    UriReportTask(PageTracker pageTracker, URI uri) {
        tracker = pageTracker;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject();
            // Both entries are put before upload, so a JSONException while building skips the
            // upload entirely.
            json.put(messages[1], messages[2]);
            json.put(messages[3], uri.toString());
            tracker.upload(json);
        } catch (JSONException e) {
            // Only JSONException is caught; anything else thrown while building or uploading
            // leaves run().
            ApptimizeLogger.logWarningWithThrowable(PageTracker.LOG_TAG, messages[0], e);
        }
    }

    static {
        // Fills slots 0 to 3 in order: state -1 writes slot 0, then states 0, 1 and 2 write slots
        // 1, 2 and 3, the last ending the loop.
        String[] arr = new String[4];
        String ourString = "";
        int currentLineIndex = 0;
        int nextState = -1;
        decoding:
        while (true) {
            int state = nextState;
            char[] obj = ourString.toCharArray();
            int length = obj.length;
            int j = 0;
            // Each character is XOR-ed with a rolling five-value key
            if (length != 0) do {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 45;
                        break;
                    default:
                        key = 35;
                        break;
                }

                obj[j] = (char) (obj[j] ^ key);
                j++;
            } while (j < length);
            String yourString = new String(obj).intern();
            switch (state) {
                case 0:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 2;
                    ourString = "";
                    nextState = 1;
                    break;
                case 1:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 3;
                    ourString = "";
                    nextState = 2;
                    break;
                case 2:
                    arr[currentLineIndex] = yourString;
                    break decoding;
                default:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 1;
                    ourString = "";
                    nextState = 0;
                    break;
            }
        }
        messages = arr;
    }
}
