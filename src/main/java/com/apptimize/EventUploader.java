/*
 * Sends buffered events to the server, either right away on the background executor or once after
 * a fixed delay, and stops both paths after shutdown. upload assembles one JSON body from the user
 * ids, timestamps, attributes, workspace and pending events, then posts it to each target in turn
 * through RequestRunner and returns the connection of the first attempt that leaves acknowledged
 * set.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventUploader {
    static final String TAG = EventUploader.class.getSimpleName();
    private static final String USER_ID_KEY = "";
    private static final String ANONYMOUS_USER_ID_KEY = "";
    private static final String TIMESTAMP_KEY = "";
    private static final String LAST_SUBMISSION_KEY = "";
    private static final String ATTRIBUTES_KEY = "";
    private static final String WORKSPACE_KEY = "";
    private static final String EVENTS_KEY = "";
    private static final String ENROLLED_KEY = "";
    final UrlFetcher client;
    /**
     * Shared with each RequestRunner; cleared before every attempt and read right after it.
     */
    final AtomicBoolean acknowledged = new AtomicBoolean(false);
    private final ApptimizeContext env;
    private final long uploadDelayMillis;
    ExperimentManager callback;
    private ScheduledFuture<?> pending;
    private boolean shutdown;

    EventUploader(ApptimizeContext env, UrlFetcher client, long uploadDelayMillis) {
        this.env = env;
        this.client = client;
        this.uploadDelayMillis = uploadDelayMillis;
    }

    synchronized void attach(ExperimentManager manager) {
        this.callback = manager;
    }

    synchronized void uploadNow() {
        if (shutdown) {
            return;
        }
        // Does not check or cancel any scheduled upload.
        BackgroundExecutors.backgroundExecutor.execute(new SendPendingEventsTask(this, env));
    }

    synchronized void scheduleUpload() {
        // At most one delayed upload is outstanding: a call while the previous one is still
        // scheduled or running is ignored.
        if (shutdown || (pending != null && !pending.isDone())) {
            return;
        }
        pending = BackgroundExecutors.scheduler.schedule(new SendPendingEventsTask(this, env), uploadDelayMillis, TimeUnit.MILLISECONDS);
    }

    HttpURLConnection upload(List targets, ConfigSnapshot state, RefreshResult stats, Map persisted, Map workspace, long lastSubmission, List pendingEvents, ExperimentConfig config) {
        String body;
        try {
            JSONObject payload = new JSONObject();
            payload.put(USER_ID_KEY, state.getUserId());
            payload.put(ANONYMOUS_USER_ID_KEY, state.getAnonymousUserId());
            payload.put(TIMESTAMP_KEY, stats.getTimestamp());
            payload.put(LAST_SUBMISSION_KEY, lastSubmission);
            payload.put(ATTRIBUTES_KEY, new JSONObject(persisted));
            payload.put(WORKSPACE_KEY, new JSONObject(workspace));
            payload.put(EVENTS_KEY, new JSONArray(pendingEvents));
            if (config != null) {
                // Enrolled ids are sent only when a config is present.
                payload.put(ENROLLED_KEY, new JSONArray(config.getExperimentIds()));
            }
            body = payload.toString();
        } catch (JSONException e) {
            // A body that cannot be built aborts the upload with null before any request is made.
            ApptimizeLogger.logErrorWithThrowable(TAG, String.valueOf(targets), e);
            return null;
        }
        for (Object target : targets) {
            acknowledged.set(false);
            RequestRunner runner = new RequestRunner(this, String.valueOf(target), body);
            // Runs synchronously on the calling thread; targets are tried in order until one is
            // acknowledged with a connection.
            runner.run();
            if (acknowledged.get() && runner.connection != null) {
                return runner.connection;
            }
        }
        // Null when every target fails or targets is empty.
        return null;
    }

    synchronized void shutdown() {
        shutdown = true;
        if (pending != null) {
            // cancel(false) lets an upload that has already started run to its end.
            pending.cancel(false);
        }
    }
}
