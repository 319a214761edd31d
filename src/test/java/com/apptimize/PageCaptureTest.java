package com.apptimize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.apptimize.stubs.EditorServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import com.apptimize.example.ExampleLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageCaptureTest {
    private EditorServer server;

    @After
    public void close() {
        Apptimize.disable();
        Apptimize.platform = null;
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void screenAndHierarchyGoToTheEditor() throws Exception {
        server = new EditorServer(200);
        Application app = RuntimeEnvironment.getApplication();
        ExampleLauncher.installApp(app);
        Apptimize.platform = null;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Field cached = AppEnvironment.class.getDeclaredField("debuggable");
        cached.setAccessible(true);
        cached.set(null, null);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setEditorUrl(server.url());
        Apptimize.setup(app, "capture-key", options);
        final ApptimizeRuntime runtime = Apptimize.visual;
        Activity activity = Robolectric.buildActivity(VisualRuntimeTest.Screen.class).setup().pause().stop().restart().resume().get();
        await(() -> Apptimize.session.getEventSink().isReady());

        runtime.applyConfig(activity, new JSONObject().put("", "capture"));
        await(() -> runtime.pageTracker.uploadIndex == 1);
        assertTrue(runtime.pageTracker.capture.buffer.size() > 0);
        Field queue = CommandRouter.class.getDeclaredField("pendingQueue");
        queue.setAccessible(true);
        List<JSONObject> queued = ((BoundedQueue<JSONObject>) queue.get(Apptimize.session.getEventSink())).snapshot();
        assertTrue(queued.toString().contains(runtime.getStateJson(activity).toString()));
    }
}
