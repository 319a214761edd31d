/*
 * Resolves named storage files inside the configured location under an application directory:
 * directory, location and name nest in that order.
 */
package com.apptimize;

import java.io.File;

class StorageProvider {
    private final String location;

    StorageProvider(String storageConfig) {
        this.location = storageConfig;
    }

    String getLocation() {
        return this.location;
    }

    StorageHandler open(String applicationDirectory, String name) {
        return new StorageHandler(new File(new File(applicationDirectory, this.location), name));
    }
}
