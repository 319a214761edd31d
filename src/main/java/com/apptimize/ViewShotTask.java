/*
 * Uploads a JSON description of a screen and then passes the captured screenshot on for handling.
 * run builds an object with a fixed type entry, the view hierarchy and the tracker's page info,
 * and sends it with PageTracker.upload. The screenshot is passed to handleScreenshot even when the
 * JSON step fails. The five key and message strings come from the static initializer, which fills
 * labels when the class loads.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewShotTask
extends NamedRunnable {
    /**
     * Five strings: indexes 0, 2 and 4 are JSON keys, 3 is the value stored under key 4, and 1 is
     * the warning logged on a JSON failure.
     */
    private static final String[] labels;

    static {
        // Decodes the obfuscated string constants.
        String[] result = new String[5];
        String[] target = result;
        int slot = 0;
        String encoded = "";
        // The first pass, with step -1, goes to the default branch and fills slot 0. Each later
        // case fills the current slot and advances, so case 0 fills 1, case 1 fills 2 and case 2
        // fills 3. Case 3 fills slot 4 and publishes the array, so five passes run in total.
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A single-character input starts by transforming; otherwise the loop checks for
            // completion first and alternates with transforming one character.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] letters = buffer;
                    int position = index;
                    while (true) {
                        char c = letters[position];
                        int mask;
                        // Each character is XORed with one of five masks picked by its position
                        // modulo 5.
                        switch (index % 5) {
                            case 0:
                                mask = 30;
                                break;
                            case 1:
                                mask = 3;
                                break;
                            case 2:
                                mask = 39;
                                break;
                            case 3:
                                mask = 66;
                                break;
                            default:
                                mask = 13;
                                break;
                        }
                        letters[position] = (char) (c ^ mask);
                        index++;
                        if (limit != 0) {
                            break;
                        }
                        letters = buffer;
                        position = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= index) {
                    String decoded = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = decoded;
                            target = result;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[slot] = decoded;
                            target = result;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[slot] = decoded;
                            target = result;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[slot] = decoded;
                            labels = result;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = result;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    final PageTracker outer;
    final JSONArray viewHierarchy;
    final Activity activity;
    final Bitmap shotBitmap;

    ViewShotTask(PageTracker outer, JSONArray viewHierarchy, Activity activity, Bitmap bitmap) {
        this.outer = outer;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = bitmap;
    }

    @Override
    public void run() {
        JSONObject json;
        try {
            json = new JSONObject();
            // The three puts and the upload share one try block, so a JSONException on any put
            // skips the upload completely and nothing partial is sent.
            json.put(labels[4], labels[3]);
            json.put(labels[2], this.viewHierarchy);
            json.put(labels[0], this.outer.pageInfo);
            this.outer.upload(json);
        }
        catch (JSONException jsonException) {
            // The failure is only logged; run goes on to the screenshot step rather than
            // returning.
            ApptimizeLogger.logWarning(PageTracker.LOG_TAG, labels[1]);
        }
        // This call sits outside the try block, so it runs whether or not the upload step
        // succeeded, and it always passes false as the last argument.
        this.outer.handleScreenshot(this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
