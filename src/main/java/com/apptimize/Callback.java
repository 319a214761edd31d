/*
 * Receives a request's start, its success with the result and the connection, an error, and its
 * end.
 */
package com.apptimize;

import java.net.HttpURLConnection;

interface Callback<T> {
    void onStart();

    void onSuccess(T result, HttpURLConnection connection);

    void onError();

    void onEnd();
}
