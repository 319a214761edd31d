/*
 * Loads bitmaps named by URI values in enrollment path items and keeps the resulting drawables in
 * maps going both ways between URI and drawable. applyChanges scans enrollments for qualifying
 * string properties and hands the URIs to the image loader's cleanCache. It then starts async
 * loads for URIs not yet mapped and either runs the completion callback at once or stores it.
 * onBitmapLoaded records each finished bitmap, reports its URI to the page tracker and runs the
 * stored callback once nothing is pending. The pending set, the stored callback and the tracker
 * are read and written under the object's lock.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

class AppContext {
    static final String TAG = AppContext.class.getSimpleName();
    private static final String[] KEYS = {""};

    /**
     * Written as a pair in onBitmapLoaded, so a drawable can be traced back to its URI and a URI
     * to its drawable.
     */
    final Map<Drawable, URI> drawableUris = new HashMap<>();
    final Map<URI, Drawable> uriDrawables = new HashMap<>();
    final DrawableLoader drawables;
    final ImageLoader imageLoader;
    private final Context context;
    /**
     * URIs whose load was started by the latest applyChanges call and has not finished yet.
     */
    private final Set<URI> pending = new HashSet<>();
    /**
     * Callback waiting for pending to become empty. It is cleared when taken, so it runs at most
     * once.
     */
    private NamedRunnable onLoaded;
    private PageTracker pageTracker;

    AppContext(Context context, ExecutorService executor, ConnectivityMonitor connectivity) {
        this.context = context;
        this.drawables = new DrawableUriMapper(this);
        this.imageLoader = new ImageLoader(new BitmapCallback(this), context, executor, connectivity, new MemoryCache(64));
    }

    static boolean isValidKey(String key) {
        return key.startsWith(KEYS[0]);
    }

    Resources getResources() {
        return context.getResources();
    }

    synchronized void setPageTracker(PageTracker pageTracker) {
        this.pageTracker = pageTracker;
    }

    boolean accepts(List ruleSets) {
        // Runs the same scan as applyChanges with a no-op completion. A true result means every
        // needed drawable is already mapped.
        return applyChanges(ruleSets, new NoOpTask(this));
    }

    boolean applyChanges(List changes, NamedRunnable whenLoaded) {
        final DrawableUriRecorder recorder = new DrawableUriRecorder(this);
        for (Object change : changes) {
            // Each change is cast to ActiveEnrollment, so the list must hold only enrollments, or
            // a ClassCastException is thrown.
            for (PathItem item : ((ActiveEnrollment) change).items) {
                // Only a PropertySpec qualifies, and only if its name passes isValidKey and its
                // value is a String. Strings that fail URI parsing are ignored, and URIs without a
                // scheme, such as a bare path, are skipped.
                if (item instanceof PropertySpec && isValidKey(((PropertySpec) item).getName())
                        && ((PropertySpec) item).getValue() instanceof String) {
                    try {
                        final URI uri = new URI((String) ((PropertySpec) item).getValue());
                        if (uri.getScheme() != null) {
                            recorder.getDrawable(uri);
                        }
                    } catch (URISyntaxException ignored) {
                    }
                }
            }
        }
        // Every URI the recorder saw is copied into a new set, which goes to cleanCache and then
        // drives the loads below.
        final Set<URI> needed = new HashSet<>(recorder.snapshot());
        imageLoader.cleanCache(needed);
        final int density = getResources().getDisplayMetrics().densityDpi;
        synchronized (this) {
            // Clearing first discards URIs left from an earlier call, so only this call's loads
            // decide when the callback runs. A load from an earlier call that finishes later is
            // still mapped, but no longer counted.
            pending.clear();
            for (URI uri : needed) {
                if (!uriDrawables.containsKey(uri)) {
                    pending.add(uri);
                    imageLoader.loadAsync(uri, density);
                }
            }
            // Example: if two of three needed URIs are already mapped, one load starts, the
            // callback is stored and false is returned, and the callback runs later from
            // onBitmapLoaded. With nothing missing, the callback runs right here, outside the
            // lock, and true is returned. A callback stored by an earlier call is replaced.
            if (!pending.isEmpty()) {
                onLoaded = whenLoaded;
                return false;
            }
        }
        whenLoaded.run();
        return true;
    }

    void onBitmapLoaded(URI uri, Bitmap bitmap, int density) {
        // The bitmap is given the density passed in before it is wrapped, so the BitmapDrawable
        // scales relative to that density.
        bitmap.setDensity(density);
        final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        final NamedRunnable done;
        final PageTracker tracker;
        synchronized (this) {
            drawableUris.put(drawable, uri);
            uriDrawables.put(uri, drawable);
            pending.remove(uri);
            // The callback is taken and cleared under the lock, so only the load that empties the
            // set runs it, and only once. The tracker report and the callback both run after the
            // lock is released.
            done = pending.isEmpty() ? onLoaded : null;
            if (done != null) {
                onLoaded = null;
            }
            tracker = pageTracker;
        }
        if (tracker != null) {
            new UriReportTask(tracker, uri).run();
        }
        if (done != null) {
            done.run();
        }
    }
}
