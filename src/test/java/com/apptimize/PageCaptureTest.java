/*
 * Robolectric test that points the editor URL at a local EditorServer stub and then applies a
 * capture config to an activity. The visual runtime is expected to upload a screen capture and
 * queue the activity's state for the editor connection. Setup uses a debuggable app, and the After
 * hook disables Apptimize, clears the platform and stops the server.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.apptimize.stubs.EditorServer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageCaptureTest {
    private EditorServer server;

    @After
    public void close() {
        Apptimize.disable();
        Apptimize.platform = null;
        server.stop();
    }

    @Test
    public void screenAndHierarchyGoToTheEditor() throws Exception {
        server = new EditorServer(200);
        // Cleared before setup so that no platform from an earlier test stays in place.
        Apptimize.platform = null;
        Application app = EditorConnectionTest.debuggableApp();
        ApptimizeOptions options = new ApptimizeOptions();
        options.setEditorUrl(server.url());
        Apptimize.setup(app, "capture-key", options);
        final ApptimizeRuntime runtime = Apptimize.visual;
        // Takes the activity through pause, stop, restart and resume, so it is resumed when the
        // config is applied.
        Activity activity = Robolectric.buildActivity(VisualRuntimeTest.Screen.class).setup().pause().stop().restart().resume().get();
        EditorConnectionTest.await(() -> Apptimize.session.getEventSink().isReady());

        runtime.applyConfig(activity, new JSONObject().put("", "capture"));
        // The test waits until the first capture upload has happened before checking the buffer.
        EditorConnectionTest.await(() -> runtime.pageTracker.uploadIndex == 1);
        assertTrue(runtime.pageTracker.capture.buffer.size() > 0);
        // pendingQueue is private, so reflection reads the router's queued messages, and the
        // assertion checks that one of them holds the activity's state JSON.
        Field queue = CommandRouter.class.getDeclaredField("pendingQueue");
        queue.setAccessible(true);
        List<JSONObject> queued = ((BoundedQueue<JSONObject>) queue.get(Apptimize.session.getEventSink())).snapshot();
        assertTrue(queued.toString().contains(runtime.getStateJson(activity).toString()));
    }
}
