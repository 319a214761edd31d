/*
 * Keeps one JSON object mirrored in one file. load fills it once: a missing file leaves an empty
 * object, and a read or parse error is logged and also leaves it empty. read and open load before
 * use. write replaces the object and writes it to disk, while clear only empties memory until the
 * next flush. Every method is synchronized on the handler.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class StorageHandler implements StoredDocument {
    private static final String TAG = StorageHandler.class.getSimpleName();

    private final File file;
    private final BackgroundStarter loader;
    private JSONObject data;

    StorageHandler(File file) {
        this.file = file;
        this.loader = new BackgroundStarter(this::load);
    }

    BackgroundStarter getLoader() {
        return this.loader;
    }

    synchronized void load() {
        // Once data is set, including by clear or write, the file is never read again.
        if (this.data != null) {
            return;
        }
        // Set before reading so that a missing or unreadable file still leaves a usable empty
        // object.
        this.data = new JSONObject();
        if (!this.file.exists()) {
            return;
        }
        try {
            this.data = new JSONObject(new String(Files.readAllBytes(this.file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, this.file.getAbsolutePath(), e);
        }
    }

    synchronized JSONObject read() {
        load();
        return toJson();
    }

    synchronized StoredDocument open() {
        load();
        return this;
    }

    synchronized void write(JSONObject json) {
        this.data = json;
        flush();
    }

    @Override
    public synchronized void clear() {
        this.data = new JSONObject();
    }

    @Override
    public synchronized void flush() {
        try {
            Files.write(this.file.toPath(), this.data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, this.file.getAbsolutePath(), e);
        }
    }

    @Override
    public synchronized String lookup(String key) {
        // A missing key gives null rather than a default; optString turns a non-string value into
        // its text.
        return this.data.has(key) ? this.data.optString(key) : null;
    }

    @Override
    public synchronized List<JSONObject> getEvents() {
        List<JSONObject> events = new ArrayList<>();
        Iterator<String> keys = this.data.keys();
        while (keys.hasNext()) {
            // Only object-valued entries count as events; other values are skipped.
            JSONObject event = this.data.optJSONObject(keys.next());
            if (event != null) {
                events.add(event);
            }
        }
        return events;
    }

    @Override
    public synchronized int getCount() {
        return this.data.length();
    }

    @Override
    public synchronized JSONObject toJson() {
        try {
            // Round-trips through text to give a deep copy the caller may change; a parse failure
            // yields an empty object.
            return new JSONObject(this.data.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
