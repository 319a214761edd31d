/*
 * Loads images by URI on a shared ExecutorService and reports each decoded Bitmap to an
 * ImageCallback together with the requested density. For network-scheme URIs, load checks the
 * on-disk cache first. Otherwise it falls back to fetchFromNetwork, which skips all work when
 * offline and reads the disk copy instead of downloading when MemoryCache already contains the
 * URI. Downloaded bytes go to one file per URI under a subdirectory of the app's files directory.
 * Each disk access runs inside a StrictMode override that is restored afterward, and the
 * constructor queues a CacheDirTask on the same executor ahead of any load task.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageLoader {
    /**
     * The CacheDirTask is queued before the constructor returns, so it is ahead of every task from
     * loadAsync or cleanCache. Whether it also finishes first depends on how many threads the
     * executor uses.
     */
    public ImageLoader(ImageCallback callback, Context context, ExecutorService executors, ConnectivityMonitor connectivity, MemoryCache memoryCache) {
        this.callback = callback;
        this.context = context;
        this.executor = executors;
        this.connectivity = connectivity;
        this.memoryCache = memoryCache;
        executors.submit(new CacheDirTask(this));
    }

    /**
     * Returns right after queuing an ImageLoadTask for this uri and density.
     */
    public void loadAsync(URI uri, int density) {
        executor.submit(new ImageLoadTask(this, uri, density));
    }

    /**
     * markDone runs on both the disk-hit path and the fetch path before any callback. The callback
     * fires only for a non-null bitmap, so a failed load never reaches it.
     */
    void load(URI uri, int density) {
        Bitmap cachedBitmap = null;
        if (isNetworkUri(uri)) {
            cachedBitmap = readFromDisk(uri);
            if (cachedBitmap != null) {
                memoryCache.markDone(uri);
                callback.onImageLoaded(uri, cachedBitmap, density);
                return;
            }
        }

        // URIs whose scheme fails isNetworkUri skip the disk check and come straight here.
        cachedBitmap = fetchFromNetwork(uri);
        memoryCache.markDone(uri);
        if (cachedBitmap != null) {
            callback.onImageLoaded(uri, cachedBitmap, density);
        }
    }

    private Bitmap fetchFromNetwork(URI uri) {
        // When offline, nothing is fetched and the disk is not consulted here, so the result is
        // null.
        if (connectivity.isOffline()) {
            ApptimizeLogger.logInfo(logTag, strings[3] + uri.toString());
            return null;
        }
        // MemoryCache.contains chooses between downloading and reading the cached file. On a hit,
        // markHit is recorded and the disk copy is returned, which is null if that file is missing
        // or cannot be decoded.
        if (!memoryCache.contains(uri)) {
            try {
                AppEnvironment.tagThreadForTraffic();

                URLConnection urlConnection = uri.toURL().openConnection();
                // Both the connect and read phases time out after 15000 ms (15 seconds); a timeout
                // lands in the SocketTimeoutException branch, which logs the URI.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.connect();

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                byte[] imageData = CryptoUtil.readAll(inputStream);

                // The raw bytes are cached before decoding, so data that BitmapFactory cannot
                // decode is still written, and a later readFromDisk for that URI returns null.
                writeToDisk(uri, imageData);

                // decodeByteArray returns null for undecodable data, and load treats that the same
                // as a failed fetch.
                return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            } catch (MalformedURLException e) {
                ApptimizeLogger.logErrorWithThrowable(logTag, strings[4], e);
            } catch (SocketTimeoutException e) {
                ApptimizeLogger.logWarning(logTag, strings[2] + uri.toString());
            } catch (IOException e) {
                ApptimizeLogger.logWarningWithThrowable(logTag, strings[5], e);
            }
        } else {
            memoryCache.markHit(uri);
            return readFromDisk(uri);
        }
        return null;
    }

    /**
     * Returns null when the file does not exist or when opening or decoding throws. decodeStream
     * can also return null on its own for contents it cannot decode.
     */
    public Bitmap readFromDisk(URI uri) {
        File cacheFile = new File(getCacheDir(context), fileNameFor(uri));
        Bitmap bitmap;
        // allowThreadDiskWrites also permits disk reads, and the finally restores the caller's
        // policy on every return path.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // If the file exists, read and decode it.
            if (cacheFile.exists()) {
                InputStream stream = null;
                try {
                    stream = new BufferedInputStream(new FileInputStream(cacheFile));
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    return bitmap;
                } catch (Exception e) {
                    ApptimizeLogger.logErrorWithThrowable(logTag, strings[0] + uri.toString(), e);
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            return null;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Any existing file for the URI is overwritten. A failure, such as a missing cache directory,
     * is only logged, so callers cannot tell that nothing was written.
     */
    public void writeToDisk(URI uri, byte[] data) {
        File cacheFile = new File(getCacheDir(context), fileNameFor(uri));

        try {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                FileChannel channel = new FileOutputStream(cacheFile).getChannel();
                try {
                    channel.write(ByteBuffer.wrap(data));
                } finally {
                    // Closing in the finally releases the file even when the write throws.
                    channel.close();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e) {
            ApptimizeLogger.logErrorWithThrowable(logTag, strings[1] + uri.toString(), e);
        }
    }

    /**
     * Precondition: uri must have a scheme. getScheme returns null for a relative URI, and the
     * equals call on it would then throw NullPointerException.
     */
    public boolean isNetworkUri(URI uri) {
        String scheme = uri.getScheme();
        return scheme.equals(strings[8]) || scheme.equals(strings[7]);
    }

    /**
     * Builds only the path, using table slot 6 as the subdirectory name. The directory itself is
     * created by ensureCacheDir.
     */
    public static File getCacheDir(Context context) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(context.getFilesDir().getPath(), strings[6]);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final void ensureCacheDir() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // mkdir creates only the last path level and returns false if it already exists; the
            // result is ignored.
            ImageLoader.getCacheDir(context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final String fileNameFor(URI uri) {
        // Example: the text a/b/c.png becomes a_b_c.png, which keeps the name to a single path
        // level inside the cache directory.
        return uri.toString().replace('/', '_');
    }

    /**
     * Only queues a CacheCleanupTask with the URIs to keep; the cleanup runs later on the
     * executor.
     */
    public void cleanCache(Set<URI> keep) {
        executor.submit(new CacheCleanupTask(this, keep));
    }

    private ImageCallback callback;
    /**
     * contains chooses disk over network in fetchFromNetwork, markHit records that path, and
     * markDone follows each completed load.
     */
    private final MemoryCache memoryCache;
    private ExecutorService executor;
    /**
     * Source of the files directory for every cache path.
     */
    Context context;
    private final ConnectivityMonitor connectivity;

    private static final String logTag = ImageLoader.class.getSimpleName();

    /**
     * Slots 0 to 5 are log messages, slot 6 is the cache subdirectory name, and slots 7 and 8 are
     * the two schemes isNetworkUri accepts.
     */
    private static final String[] strings;

    // Decodes the obfuscated lookup strings.
    static {
        // Fills slots 0 to 8 in order. Each pass XORs the current text char by char with a key
        // that cycles with position modulo 5 and interns the result. The step switch stores it and
        // picks the next slot; step 7 stores slot 8 and publishes the array.
        String[] decoded = new String[9];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextStep = -1;
        decode:
        while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int remaining = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char c = work[offset];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 83;
                                break;
                            case 1:
                                key = 81;
                                break;
                            case 2:
                                key = 54;
                                break;
                            case 3:
                                key = 4;
                                break;
                            default:
                                key = 4;
                                break;
                        }
                        work[offset] = (char) (c ^ key);
                        position++;
                        if (remaining != 0) {
                            break;
                        }
                        work = buffer;
                        offset = remaining;
                    }
                    phase = 1;
                    continue;
                }
                // Once position reaches the text length, the finished buffer becomes the value for
                // the current slot.
                if (remaining <= position) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextStep = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextStep = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextStep = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextStep = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextStep = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextStep = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            nextStep = 7;
                            continue decode;
                        case 7:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }
}
