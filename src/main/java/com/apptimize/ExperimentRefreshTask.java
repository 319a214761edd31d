/*
 * Defers a test-store update: when run, it passes the metadata, URL hash, etag and force flag, all
 * as given to the constructor, to the ExperimentManager's processTestStore.
 */
package com.apptimize;

class ExperimentRefreshTask extends NamedRunnable {
    final ExperimentContainer metaData;
    final String urlHash;
    final String etag;
    final boolean force;
    final ExperimentManager owner;

    ExperimentRefreshTask(ExperimentManager  owner, ExperimentContainer metaData, String urlHash, String etag, boolean force) {
        this.owner = owner;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        owner.processTestStore(metaData, urlHash, etag, force);
    }
}
