/*
 * Keeps per-channel lists of result handlers and failure listeners, replays stored configuration
 * to the default channel, and saves the owner's latest response to storage on a timer. start marks
 * the queue as started and feeds the stored JSON to each default-channel handler. schedule and
 * stop use that flag, so scheduling does nothing before start or after stop. A scheduled run only
 * writes the current response to storage and calls no handler.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class RequestQueue {
    /**
     * This is the only channel that start reads; handlers registered under other channels are
     * stored but never called here.
     */
    static final String DEFAULT_CHANNEL = "";
    private final RemoteConfigLoader owner;
    private final StorageHandler storage;
    private final ApptimizeContext config;
    private final Map<String, List<ConfigLoaderHandler>> resultHandlers = new HashMap<>();
    private final Map<String, List<ConfigLoaderListener>> failureHandlers = new HashMap<>();
    private ScheduledFuture<?> scheduled;
    private boolean started;

    RequestQueue(RemoteConfigLoader owner, StorageHandler storage, ApptimizeContext config) {
        this.owner = owner;
        this.storage = storage;
        this.config = config;
    }

    synchronized void addHandler(String channel, ConfigLoaderHandler handler) {
        handlersFor(resultHandlers, channel).add(handler);
    }

    synchronized void addHandler(String channel, ConfigLoaderListener listener) {
        handlersFor(failureHandlers, channel).add(listener);
    }

    void start() {
        List<ConfigLoaderHandler> handlers;
        List<ConfigLoaderListener> listeners;
        synchronized (this) {
            started = true;
            // Copies are taken under the lock, so handlers run outside it while other threads may
            // still add to the shared lists.
            handlers = new ArrayList<>(handlersFor(resultHandlers, DEFAULT_CHANNEL));
            listeners = new ArrayList<>(handlersFor(failureHandlers, DEFAULT_CHANNEL));
        }
        JSONObject json = storage.read();
        // An empty stored object means there is nothing to replay, so no handler is called.
        if (json.length() == 0) {
            return;
        }
        for (ConfigLoaderHandler handler : handlers) {
            try {
                handler.onResult(json);
            } catch (JSONException | ConfigException e) {
                for (ConfigLoaderListener listener : listeners) {
                    listener.onFailure(e);
                }
            }
        }
    }

    synchronized void stop() {
        started = false;
        if (scheduled != null) {
            // cancel(false) lets a request that is already running finish and drops only one that
            // has not started yet.
            scheduled.cancel(false);
        }
    }

    synchronized void schedule(long delayMillis) {
        if (!started) {
            return;
        }
        // Rescheduling replaces the pending request, so calls close together collapse into one.
        // For example, calls at 0 ms and 300 ms with a 1000 ms delay give a single request at 1300
        // ms.
        if (scheduled != null) {
            scheduled.cancel(false);
        }
        scheduled = BackgroundExecutors.scheduler.schedule(this::requestDefault, delayMillis, TimeUnit.MILLISECONDS);
    }

    private void requestDefault() {
        request(DEFAULT_CHANNEL);
    }

    /**
     * reason is used only as the log message when serialising fails. A null response from the
     * owner leaves storage untouched.
     */
    void request(String reason) {
        ConfigSnapshot response = owner.getResponse();
        if (response == null) {
            return;
        }
        try {
            storage.write(response.toJson());
        } catch (JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(RemoteConfigLoader.TAG, reason, e);
            config.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
        }
    }

    /**
     * Creates and stores an empty list on first use, so callers can add to the returned list
     * directly. Every caller holds this object's lock.
     */
    private static <T> List<T> handlersFor(Map<String, List<T>> map, String channel) {
        List<T> list = map.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            map.put(channel, list);
        }
        return list;
    }
}
