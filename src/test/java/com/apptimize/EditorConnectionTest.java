/*
 * End-to-end tests of the editor connection against a local stub server. Before each test the code
 * sets up a debuggable app, creates one string variable and points the editor URL at the server.
 * It then drives an activity through a stop-and-restart cycle and waits until the router reports
 * ready. Afterwards the SDK is disabled, the pending offline mode cleared and the server stopped.
 * Tests push commands, stop the router, toggle offline mode or background the activity, and watch
 * the server's received messages and the handler's disconnect count.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.apptimize.example.ExampleLauncher;
import com.apptimize.stubs.EditorServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditorConnectionTest {
    private EditorServer server;
    private CommandRouter router;
    private final Recorder handler = new Recorder();
    private ActivityController<Activity> activity;

    static class Recorder implements ApptimizeMessageHandler {
        /**
         * Volatile, so increments made on another thread are seen by the test thread polling in
         * await.
         */
        volatile int disconnects;

        public void onExperiments(JSONObject message) {}
        public void onEvents(JSONObject message) {}
        public void onTrackingData(JSONObject message) {}
        public void onDeviceInfo(JSONObject message) {}
        public void onUserData(JSONObject message) {}
        public void onMessage(JSONObject message) {}
        public void onDisconnect() {
            disconnects++;
        }
    }

    @Before
    public void connect() throws Exception {
        server = new EditorServer(200);
        Application app = debuggableApp();
        // The variable is created before setup so its default value can appear in what the
        // connection sends, which the first test checks.
        ApptimizeVar.createString("greeting", "hello");
        ApptimizeOptions options = new ApptimizeOptions();
        options.setEditorUrl(server.url());
        Apptimize.setup(app, "editor-key", options);
        router = Apptimize.session.getEventSink();
        router.setHandler(handler);
        // The controller is kept so a test can pause and stop the activity again, and it ends
        // resumed.
        activity = Robolectric.buildActivity(Activity.class).setup().pause().stop().restart().resume();
        await(() -> router.isReady());
    }

    @After
    public void close() {
        Apptimize.disable();
        // The static pending offline mode is cleared so a value set by one test does not carry
        // into the next.
        Apptimize.pendingOfflineMode = null;
        server.stop();
    }

    static Application debuggableApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExampleLauncher.installApp(app);
        // Sets the debuggable flag, then resets AppEnvironment's static debuggable field to null
        // so it holds no value left over from before the flag was set.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Field cached = AppEnvironment.class.getDeclaredField("debuggable");
        cached.setAccessible(true);
        cached.set(null, null);
        return app;
    }

    /**
     * Polls for up to ten seconds, advancing the main looper by 20 ms and sleeping 20 ms per round
     * so both main-thread and background work progress; the final assert fails the test on
     * timeout. Example: a condition that becomes true after about 300 ms takes roughly eight
     * rounds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Substring match against every message the server has received so far.
     */
    private boolean received(String text) {
        for (String message : server.received()) {
            if (message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectsAndSendsTheVariables() throws Exception {
        // The variable's default value must appear in something sent to the server.
        await(() -> received("hello"));
    }

    @Test
    public void blankCommandTakesTheFirstBranchWhichFailsAtTheStoreResetAndReconnects() throws Exception {
        // An empty JSON command must cause exactly one disconnect, followed by a reconnect.
        server.push("{}");
        await(() -> handler.disconnects == 1);
        await(() -> router.isReady());
    }

    @Test
    public void unknownCommandResetsAndReconnects() throws Exception {
        // A command value the router does not recognise also causes one disconnect followed by a
        // reconnect.
        server.push("{\"\":\"other\"}");
        await(() -> handler.disconnects == 1);
        await(() -> router.isReady());
    }

    @Test
    public void stopDropsTheRunningConnection() throws Exception {
        // Stopping the router must notify the handler of exactly one disconnect.
        router.stop();
        await(() -> handler.disconnects == 1);
    }

    @Test
    public void logLinesQueueUntilStreamingIsOnThenReachTheEditor() throws Exception {
        ApptimizeLogger.logForcedInfo("Editor", "queued line");
        // The 300 ms pause leaves time for any send to happen before checking that the line did
        // not arrive.
        Thread.sleep(300);
        assertFalse(received("queued line"));
        // Calling setSuspended(true) turns streaming on here, and a line logged afterwards is
        // expected to reach the server.
        router.setSuspended(true);
        ApptimizeLogger.logForcedInfo("Editor", "streamed line");
        await(() -> received("streamed line"));
    }

    @Test
    public void offlineModeWithoutAMonitorDropsTheConnectionAndOnlineReconnects() throws Exception {
        // With no connectivity monitor, setOffline must record the mode in pendingOfflineMode and
        // drop the connection with exactly one disconnect; going back online must reconnect.
        Apptimize.network = null;
        Apptimize.setOffline(true);
        assertEquals(Boolean.TRUE, Apptimize.pendingOfflineMode);
        await(() -> !router.isReady());
        assertEquals(1, handler.disconnects);
        Apptimize.setOffline(false);
        await(() -> router.isReady());
    }

    @Test
    public void backgroundingIdlesTheConnectionAndForegroundReconnects() throws Exception {
        // Pausing and stopping the only activity must take the connection down, and restarting and
        // resuming it must bring the connection back.
        activity.pause().stop();
        await(() -> !router.isReady());
        activity.restart().resume();
        await(() -> router.isReady());
    }
}
