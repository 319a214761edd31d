/*
 * Fetches configuration metadata from a list of URLs and routes the outcome. start and reset
 * submit a MetadataFetchTask to the background executor. tryConnect tries each URL in order with a
 * JsonResponseHandler that shares one success flag, and onConnectFailed runs a UrlCheckTask over
 * the same list. A response is handed to Invoker as a ResponseTask, while failure, unchanged and
 * empty outcomes log the URL-list hash and clear the static updating flag.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class ServiceManager {
    static final String TAG = ServiceManager.class.getSimpleName();
    /**
     * Static and volatile, so one flag is shared by every instance and its writes are seen across
     * threads.
     */
    private static volatile boolean updating;

    interface ResponseHook {
        void update(JSONObject response);

        boolean isHandled();
    }

    final ResponseHook config;
    final ApptimizeContext platform;
    final ExperimentManager updater;
    private final UrlFetcher fetcher;
    private final List<String> urls;
    private final String urlsHash;

    ServiceManager(ExperimentManager updater, UrlFetcher fetcher, List<String> urls, ApptimizeContext platform, ResponseHook config) {
        this.updater = updater;
        this.fetcher = fetcher;
        // Copied, so the caller's later changes affect neither the URL order nor the hash.
        this.urls = new ArrayList<>(urls);
        // The hex form of the list's hashCode labels this URL list in logs and is passed to
        // handlers; equal lists give equal strings.
        this.urlsHash = Integer.toHexString(this.urls.hashCode());
        this.platform = platform;
        this.config = config;
    }

    static void setUpdating(boolean value) {
        updating = value;
        ApptimizeLogger.logVerbose(TAG, String.valueOf(value));
    }

    void start() {
        BackgroundExecutors.backgroundExecutor.execute(new MetadataFetchTask(this, platform));
    }

    void reset() {
        start();
    }

    boolean tryConnect() {
        AtomicBoolean success = new AtomicBoolean(false);
        for (String url : urls) {
            // success is checked right after each fetch, so the loop stops early only if the
            // handler set it during that call.
            fetcher.fetch(url, new JsonResponseHandler(this, success, urlsHash));
            if (success.get()) {
                return true;
            }
        }
        return false;
    }

    void onConnectFailed() {
        new UrlCheckTask(this, urls, fetcher, urlsHash).run();
    }

    void onCheckFinished() {
        // Counts down the shared latch, and threads waiting on it are released once its count
        // reaches zero.
        Apptimize.metadataLatch.countDown();
    }

    void handleResponse(JSONObject response, HttpURLConnection connection, String urlsHash) {
        Invoker.invoke(TAG, new ResponseTask(this, response, connection, urlsHash));
    }

    void handleFailure() {
        ApptimizeLogger.logWarning(TAG, urlsHash);
        setUpdating(false);
    }

    void handleUnchanged() {
        ApptimizeLogger.logVerbose(TAG, urlsHash);
        setUpdating(false);
    }

    void handleEmpty() {
        ApptimizeLogger.logInfo(TAG, urlsHash);
        setUpdating(false);
    }
}
