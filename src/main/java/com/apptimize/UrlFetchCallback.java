/*
 * Outcome callbacks for a fetch: parsed success, failure, not modified, or an empty body.
 */
package com.apptimize;

import java.net.HttpURLConnection;

interface UrlFetchCallback<T> {
    void onSuccess(T result, HttpURLConnection connection);

    void onFailure();

    void onUnchanged();

    void onEmpty();
}
