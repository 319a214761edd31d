/*
 * Deletes image cache files that no needed URI maps to: run() turns each URI in neededUris into a
 * name with imageLoader.fileNameFor, then lists the cache directory and deletes files whose names
 * are not among them.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class CacheCleanupTask extends NamedRunnable {
    final Set neededUris;
    final ImageLoader imageLoader;

    CacheCleanupTask(ImageLoader imageLoader, Set neededUris) {
        this.imageLoader = imageLoader;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        // When FlowFlags.breakLoops is set, both loops stop after their first element.
        boolean flowFlag = FlowFlags.breakLoops;
        Set<String> plausibleFileNames = new HashSet<String>();
        Iterator<?> uriIterator = neededUris.iterator();
        while (uriIterator.hasNext()) {
            // neededUris is a raw Set, so an element that is not a URI throws ClassCastException
            // here.
            plausibleFileNames.add(imageLoader.fileNameFor((URI) uriIterator.next()));
            if (flowFlag) {
                break;
            }
        }
        // Disk writes are allowed for this thread under StrictMode, and the finally restores the
        // earlier policy even if listing or deleting throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File[] fileEntries = ImageLoader.getCacheDir(imageLoader.context).listFiles();
            int length = fileEntries.length;
            int fileIndex = 0;
            while (true) {
                if (fileIndex >= length) {
                    return;
                }
                File currentFile = fileEntries[fileIndex];
                if (!plausibleFileNames.contains(currentFile.getName())) {
                    currentFile.delete();
                }
                fileIndex++;
                if (flowFlag) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
