/*
 * Robolectric tests of the runtime that Apptimize.setup exposes as Apptimize.visual: activity
 * tracking, full-frame screen capture, the hook on Dialog.show, and image loading through
 * AppContext. start runs setup afresh for each test, and stop resets the static fields of
 * Apptimize and ApptimizeHooks so that no test inherits another test's state. Background work is
 * awaited by submitting an empty task and blocking on its Future.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import com.apptimize.example.ExampleLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VisualRuntimeTest {
    /**
     * Smallest activity the tests need: a LinearLayout with a titled TextView and a Button, which
     * also owns the dialog in the hook test.
     */
    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            TextView title = new TextView(this);
            title.setText("Title");
            layout.addView(title);
            layout.addView(new Button(this));
            setContentView(layout);
        }
    }

    private Application app;
    private ApptimizeRuntime runtime;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Runs before setup so that the package info it fills in is already in place when setup
        // receives the same application.
        ExampleLauncher.installApp(app);
        Apptimize.platform = null;
        Apptimize.setup(app, "visual-key");
        runtime = Apptimize.visual;
    }

    @After
    public void stop() {
        Apptimize.disable();
        Apptimize.platform = null;
        // The hook test switches both static flags on, and resetting them keeps later tests from
        // running with hooks active.
        ApptimizeHooks.enabled = false;
        ApptimizeHooks.overrideActive = false;
    }

    @Test
    public void startedActivityIsTrackedAndReported() {
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        // Runs the main-thread tasks posted while the activity was built, before the runtime is
        // queried.
        ShadowLooper.idleMainLooper();
        assertSame(activity, runtime.dispatcher.getCurrentActivity());
        assertEquals(1, runtime.getStateJson(activity).length());
        assertNotNull(runtime.getActivityComponents(activity));
    }

    @Test
    public void screenCaptureTakesTheWholeFrameAndWaitsForTheEditor() throws Exception {
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        ShadowLooper.idleMainLooper();
        JSONObject payload = new JSONObject().put("", "capture");
        runtime.applyConfig(activity, payload);
        assertTrue(runtime.pageTracker.capture.enabled);
        runtime.pageTracker.processActivity(activity);
        BackgroundExecutors.WORKER.submit(new Runnable() {
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // The changed region must span the whole decor view, from (0, 0) to its width and height.
        assertEquals(new Rect(0, 0, root.getWidth(), root.getHeight()), runtime.pageTracker.changedRegion);
        assertEquals(0, runtime.pageTracker.uploadIndex);

        runtime.pageTracker.setMode("");
        ShadowLooper.idleMainLooper();
        assertFalse(runtime.pageTracker.capture.enabled);
    }

    /**
     * Records each view reported as shown, in order, and ignores dismissals, so the test can count
     * the notifications.
     */
    static class Windows implements WindowEventListener {
        final List<View> shown = new ArrayList<View>();

        public void onWindowShown(ViewRef viewToken, View view) {
            shown.add(view);
        }

        public void onWindowDismissed(ViewRef viewToken) {
        }
    }

    @Test
    public void hooksRunOnlyWhenTheEngineIsOnAndOutsideOurOwnCalls() throws Exception {
        Method show = Dialog.class.getDeclaredMethod("show");
        Dialog dialog = new Dialog(Robolectric.buildActivity(Screen.class).setup().get());
        WindowHookManager manager = new WindowHookManager(runtime.dispatcher, Apptimize.platform);
        Windows windows = new Windows();
        manager.addListener(windows);

        ApptimizeHooks.hookIfEnabled(show, new DialogHook(manager));
        // Hooks are not yet enabled in this test, so invoking show through MethodInvoker must
        // report no window.
        new MethodInvoker(show, dialog, null, new Object[0]).provide();
        assertTrue(windows.shown.isEmpty());

        ApptimizeHooks.enabled = true;
        ApptimizeHooks.overrideActive = true;
        ApptimizeHooks.hookIfEnabled(show, new DialogHook(manager));
        // Registering a second time through hookIfAbsent must not double the report, so one invoke
        // yields exactly one decor view.
        ApptimizeHooks.hookIfAbsent(show, new DialogHook(manager));
        new MethodInvoker(show, dialog, null, new Object[0]).provide();
        assertEquals(Collections.singletonList(dialog.getWindow().getDecorView()), windows.shown);

        // While the handler is entered, invoking show must not be reported, so the count stays at
        // one; releaseHandler sits in finally so that a throwing invoke cannot leave the handler
        // held.
        assertTrue(ApptimizeHooks.enterHandler());
        try {
            new MethodInvoker(show, dialog, null, new Object[0]).provide();
        } finally {
            ApptimizeHooks.releaseHandler();
        }
        assertEquals(1, windows.shown.size());
    }

    /**
     * Builds one enrollment with no events and a single PropertySpec that carries the URI as a
     * string; each call builds new lists.
     */
    private List<ActiveEnrollment> imageRule(URI uri) {
        List<PathItem> items = Collections.<PathItem>singletonList(new PropertySpec(1L, "", uri.toString()));
        return Collections.singletonList(new ActiveEnrollment(new ArrayList<EventRecord>(), items));
    }

    /**
     * Saves a 4 by 3 ARGB_8888 bitmap as PNG at quality 100 to a temp file, and the returned file:
     * URI keeps the image on local disk.
     */
    private URI writeImage() throws Exception {
        File file = File.createTempFile("image", ".png");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.toURI();
    }

    @Test
    public void imageIsFetchedCachedAndDelivered() throws Exception {
        URI uri = writeImage();
        final CountDownLatch loaded = new CountDownLatch(1);
        AppContext images = runtime.appContext;
        // applyChanges returns false for this rule, and the runnable it is given must run later,
        // once the image has loaded, which releases the latch.
        assertFalse(images.applyChanges(imageRule(uri), new NamedRunnable() {
            public void run() {
                loaded.countDown();
            }
        }));
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertNotNull(images.uriDrawables.get(uri));
        assertTrue(new File(ImageLoader.getCacheDir(app), images.imageLoader.fileNameFor(uri)).exists());
        assertTrue(images.accepts(imageRule(uri)));
    }

    @Test
    public void offlineModeStopsTheDownload() throws Exception {
        URI uri = writeImage();
        // Offline mode is set before any request for the URI, so even this local file must not
        // load.
        Apptimize.setOffline(true);
        AppContext images = runtime.appContext;
        assertFalse(images.accepts(imageRule(uri)));
        BackgroundExecutors.backgroundExecutor.submit(new Runnable() {
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);
        assertFalse(images.accepts(imageRule(uri)));
        // No drawable may have been stored.
        assertTrue(images.uriDrawables.isEmpty());
    }
}
