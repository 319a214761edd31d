/*
 * Performs one upload when run. It fetches url with body through the parent's client, passes an
 * UploadResponseHandler tied to this runner, and keeps the returned connection in a field.
 */
package com.apptimize;

import java.net.HttpURLConnection;

class RequestRunner extends NamedRunnable {
    final EventUploader parent;
    final String url;
    final String body;
    HttpURLConnection connection;

    RequestRunner(EventUploader parent, String url, String body) {
        this.parent = parent;
        this.url = url;
        this.body = body;
    }

    @Override
    public void run() {
        connection = parent.client.fetch(url, body, new UploadResponseHandler(this));
    }
}
