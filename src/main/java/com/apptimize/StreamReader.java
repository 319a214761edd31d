/*
 * Base for parsers that turn an InputStream into a T through the abstract parse method. Its four
 * public metadata fields start as null and can be set by other code.
 */
package com.apptimize;

import java.io.InputStream;

abstract class StreamReader<T> {
    private final ResourceFetcher owner;
    public String rawKey;
    public String cacheTag;
    public String version;
    public String checksum;

    StreamReader(ResourceFetcher owner) {
        this.owner = owner;
        rawKey = null;
        cacheTag = null;
        version = null;
        checksum = null;
    }

    public abstract T parse(InputStream stream);
}
