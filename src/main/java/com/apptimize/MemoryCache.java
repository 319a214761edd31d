/*
 * Tracks which URIs have been loaded in a size-bounded LRU cache, with every access synchronized
 * on this instance so threads share one consistent view.
 */
package com.apptimize;

import java.net.URI;

class MemoryCache {
    private final LruCache<URI, Boolean> loaded;

    MemoryCache(int maxSize) {
        this.loaded = new LruCache<URI, Boolean>(maxSize);
    }

    synchronized boolean contains(URI uri) {
        return loaded.containsKey(uri);
    }

    synchronized void markDone(URI uri) {
        loaded.put(uri, Boolean.TRUE);
    }

    synchronized void markHit(URI uri) {
        // Removing first makes the put insert the URI as a fresh entry rather than overwrite one
        // in place.
        loaded.remove(uri);
        loaded.put(uri, Boolean.TRUE);
    }
}
