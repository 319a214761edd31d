/*
 * Runnable that calls fetchNow on its UrlFetchTask's outer object, passing that task's URL and
 * callback.
 */
package com.apptimize;

class PerformUrlFetchTask extends NamedRunnable {
    final UrlFetchTask outer;

    PerformUrlFetchTask(UrlFetchTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.fetchNow(outer.url, outer.callback);
    }
}
