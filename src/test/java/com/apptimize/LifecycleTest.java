/*
 * Robolectric tests of how ActivityHost turns activity lifecycle callbacks, seen through
 * ActivityLifecycleMonitor, into resumed, foreground and background events for LifecycleListener
 * instances. Recorder appends a "name:event" string to one shared list, so the assertions check
 * both which events fired and their order. A background event comes only after a delay once the
 * activities stop, and a listener added later is replayed the current foreground state.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.apptimize.example.ExampleLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Shared by every Recorder, so the list holds the events of all listeners in the order they
     * fired.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();
    private ActivityHost tracker;

    static class Recorder implements LifecycleListener {
        final List<String> seen;
        final String name;

        Recorder(List<String> seen, String name) {
            this.seen = seen;
            this.name = name;
        }

        public void onResumed(Activity activity) {
            seen.add(name + ":resumed");
        }

        public void onForegrounded(Activity activity) {
            seen.add(name + ":foreground");
        }

        public void onBackgrounded() {
            seen.add(name + ":background");
        }
    }

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        ExampleLauncher.installApp(app);
        Apptimize.setup(app, "key");
        // SessionCache gets Runnable::run, an executor that runs each task on the calling thread,
        // so its work finishes inline.
        tracker = new ActivityHost(new ActivityLifecycleMonitor(app, app.getClassLoader()), Apptimize.platform,
                new SessionCache(Runnable::run));
        tracker.addListener(new Recorder(seen, "a"));
    }

    @After
    public void clear() {
        Apptimize.disable();
        Apptimize.platform = null;
    }

    @Test
    public void backgroundAfterTheDelayThenForegroundAndReplayToLateListeners() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        // Nothing is reported at the moment the activity stops; the background event waits for a
        // delay, which the one-second sleep outlasts.
        assertEquals(0, seen.size());
        Thread.sleep(1000);
        assertEquals(Arrays.asList("a:background"), seen);

        activity.start();
        assertEquals(Arrays.asList("a:background", "a:foreground"), seen);
        // A listener added while the app is in the foreground at once receives a foreground event,
        // which lands at index 2 after the two earlier entries.
        tracker.addListener(new Recorder(seen, "late"));
        assertEquals("late:foreground", seen.get(2));
    }

    @Test
    public void returningWithinTheDelayIsAResumeNotABackground() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A second activity is set up and stopped, then the first is stopped and started again
        // before the delay ends, so the expected events are a resume and a foreground with no
        // background.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        activity.pause().stop();
        activity.start().resume();
        Thread.sleep(1000);
        assertEquals(Arrays.asList("a:resumed", "a:foreground"), seen);
    }
}
