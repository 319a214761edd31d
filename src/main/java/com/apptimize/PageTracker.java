/*
 * Captures the current activity's screen and view hierarchy and sends them upstream while capture
 * is enabled. refresh and onScrolled schedule SchedulerStartTask through a one-shot timer, and
 * start posts an ActivityCaptureTask for the current activity. processActivity draws the decor
 * view into a scaled bitmap and queues a worker task, one that carries the hierarchy only when it
 * changed since the last capture. handleScreenshot picks the region to send, and
 * serializeHierarchy crops it into Base64 PNG JSON, storing the bounds and buffer on the shared
 * CaptureState.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PageTracker {
    static final String LOG_TAG = PageTracker.class.getSimpleName();
    private static final String[] KEYS = {"", "", "", "", "", ""};
    /**
     * Delay in milliseconds before a scheduled refresh; a refresh inside it replaces the pending
     * run, since OneShotTask cancels it.
     */
    static final long REFRESH_DELAY = 200L;

    final ApptimizeRuntime runtime;
    final CommandRouter upstream;
    final ProcessSettings settings;
    final ActivityTaskDispatcher dispatcher;
    final CaptureState capture;
    final OneShotTask retryTimer;
    /**
     * One differ is reused for every handleScreenshot call.
     */
    private final BitmapDiffer differ = new BitmapDiffer();
    final JSONObject pageInfo = new JSONObject();
    Rect changedRegion;
    int uploadIndex;
    /**
     * Text of the last hierarchy queued; null after stop, so the next capture sends the hierarchy
     * again.
     */
    private String lastHierarchy;

    PageTracker(ApptimizeRuntime runtime, CommandRouter upstream, ProcessSettings settings, ActivityTaskDispatcher dispatcher) {
        this.runtime = runtime;
        this.upstream = upstream;
        this.settings = settings;
        this.dispatcher = dispatcher;
        this.capture = new CaptureState(this);
        // The timer runs SchedulerStartTask on the shared background scheduler.
        this.retryTimer = new OneShotTask(BackgroundExecutors.scheduler, new SchedulerStartTask(this, dispatcher));
    }

    void setMode(String mode) {
        // Any non-empty mode enables capture; an empty one disables it and runs SchedulerStopTask
        // at once on this thread, and a null mode throws.
        capture.enabled = mode.length() > 0;
        if (!capture.enabled) {
            new SchedulerStopTask(this, dispatcher).run();
        }
    }

    void apply(JSONObject json) {
        final Activity activity = dispatcher.getCurrentActivity();
        // With no current activity the config is dropped, not queued.
        if (activity != null) {
            runtime.applyConfig(activity, json);
        }
    }

    void refresh() {
        // Only the main process schedules refreshes, and only while capture is enabled.
        if (capture.enabled && settings.isMainProcess()) {
            retryTimer.schedule(REFRESH_DELAY);
        }
    }

    void onScrolled() {
        refresh();
    }

    void start() {
        final Activity activity = dispatcher.getCurrentActivity();
        // Capture is posted through the dispatcher rather than run inline.
        if (capture.enabled && activity != null) {
            dispatcher.post(new ActivityCaptureTask(this, activity));
        }
    }

    void stop() {
        capture.enabled = false;
        capture.buffer = null;
        lastHierarchy = null;
    }

    void processActivity(Activity activity) {
        // Drops a request for an activity that is no longer current, such as one posted before the
        // screen changed.
        if (!capture.enabled || activity != dispatcher.getCurrentActivity()) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        // Sizes are scaled and then cut toward zero; with scale 0.5, a 1080x1920 view gives
        // 540x960.
        final int width = (int) (root.getWidth() * capture.scale);
        final int height = (int) (root.getHeight() * capture.scale);
        // A view not yet laid out reports zero size, and Android bitmaps need positive dimensions.
        if (width <= 0 || height <= 0) {
            return;
        }
        final Bitmap bitmap = BitmapCreator.createBitmap(activity.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by the same factor makes the full-size view fit the smaller bitmap.
        canvas.scale((float) capture.scale, (float) capture.scale);
        root.draw(canvas);

        final JSONArray hierarchy = runtime.getStateJson(activity);
        final String text = hierarchy.toString();
        // An unchanged hierarchy sends only the screenshot; a new one is remembered and sent with
        // the bitmap, both on the worker executor.
        if (text.equals(lastHierarchy)) {
            BackgroundExecutors.WORKER.execute(new ScreenshotCaptureTask(this, activity, bitmap));
        } else {
            lastHierarchy = text;
            BackgroundExecutors.WORKER.execute(new ViewShotTask(this, hierarchy, activity, bitmap));
        }
    }

    void handleScreenshot(Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean diffOnly) {
        final Rect changed = differ.computeChangedRect(bitmap);
        // In diff mode a null rectangle ends the call with no upload; full mode sends the whole
        // bitmap, so a 540x960 image gives Rect(0, 0, 540, 960).
        if (diffOnly && changed == null) {
            return;
        }
        changedRegion = diffOnly ? changed : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The upload task runs synchronously on the current thread.
        new ViewHierarchyUploadTask(this, bitmap, hierarchy).run();
    }

    JSONObject serializeHierarchy(Bitmap bitmap, Rect region, int index, JSONArray hierarchy) throws InitializationException {
        // Throws before touching capture state when upstream is not ready.
        if (!upstream.isReady()) {
            throw new InitializationException(this);
        }
        // Bounds and buffer on the shared CaptureState are replaced on each call; stop clears the
        // buffer.
        capture.bounds = region;
        capture.buffer = new ByteArrayOutputStream();
        // The region must lie inside the bitmap, or createBitmap throws IllegalArgumentException.
        final Bitmap part = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
        // PNG is lossless, so the quality argument 100 has no effect.
        part.compress(Bitmap.CompressFormat.PNG, 100, capture.buffer);
        try {
            final JSONObject json = new JSONObject();
            json.put(KEYS[0], index);
            // NO_WRAP keeps the Base64 text on one line, with no newlines inside the JSON string.
            json.put(KEYS[1], Base64.encodeToString(capture.buffer.toByteArray(), Base64.NO_WRAP));
            json.put(KEYS[2], region.left);
            json.put(KEYS[3], region.top);
            // A null hierarchy leaves its key out, which is the screenshot-only case.
            if (hierarchy != null) {
                json.put(KEYS[4], hierarchy);
            }
            return json;
        } catch (JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(LOG_TAG, KEYS[5], e);
            // A JSON failure returns null, which callers must check for.
            return null;
        }
    }

    void upload(JSONObject json) {
        // The router decides whether the JSON goes out now or waits in its queue.
        upstream.sendOrQueue(json);
    }
}
