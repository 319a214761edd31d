/*
 * Exercises the static Apptimize facade's lifecycle. setup builds a session, a platform context
 * and a network. reset either clears per-run state or rebuilds the session. disable drops the
 * session but leaves the platform readable. Each test starts from an app installed by
 * ExampleLauncher and ends by disabling the SDK and clearing the shared statics, because the
 * facade keeps its state in static fields that would otherwise leak from one test into the next.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.CountDownLatch;

import com.apptimize.example.ExampleLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void install() {
        ExampleLauncher.installApp(app);
    }

    @After
    public void clear() {
        // disable leaves platform set, as the disable test reads its settings afterwards. A
        // platform left here would be picked up by the next test's setup, which the metadata-wait
        // test relies on when it presets one, so it is nulled explicitly.
        Apptimize.disable();
        Apptimize.platform = null;
        Apptimize.network = null;
        // A CountDownLatch cannot be counted back up, so each test gets a fresh one with count 1
        // for its setup to wait on and count down.
        Apptimize.metadataLatch = new CountDownLatch(1);
    }

    @Test
    public void setupCreatesAndStartsTheSdk() {
        Apptimize.setup(app, "key");

        ApptimizeCore core = Apptimize.session;
        assertNotNull(core);
        assertSame(app, core.getContext());
        assertEquals("key", core.getAppKey());
        assertTrue(core.getProperties().isEmpty());
        assertNotNull(Apptimize.network);
        // With no relay configured, the facade returns a NullMessageRelay object rather than null.
        assertTrue(Apptimize.getRelay() instanceof NullMessageRelay);
        assertTrue(Apptimize.platform.getSettings().isEnabled());
        assertNotNull(Apptimize.platform.getState().getId());
    }

    @Test
    public void setupWithOptionsSkipsTheMetadataWaitUnlessThePlatformAsks() {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(3000);
        Apptimize.setup(app, "key", options);
        assertSame(options, Apptimize.session.getOptions());
        // A 3000 ms timeout in the options is not enough on its own. The settings setup builds
        // keep the metadata wait off; only a preset platform turns it on, as the next test does.
        assertFalse(Apptimize.platform.getSettings().isMetadataWaitEnabled());
    }

    @Test
    public void theMetadataWaitEndsWhenTheMetadataCheckFinishes() {
        // All three ProcessSettings flags are true here, unlike the (true, true, false) settings
        // StateSnapshotTest uses. setup then blocks on metadataLatch for up to the 4000 ms
        // timeout.
        Apptimize.platform = new ApptimizeContext(new ProcessSettings(true, true, true), new ErrorReporter(), new TaskFactory(),
                new SerialExecutor(BackgroundExecutors.backgroundExecutor), new DeviceStateStore());
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(4000);
        long start = System.currentTimeMillis();
        Apptimize.setup(app, "key", options);
        // Finishing under 4000 ms with the latch at 0 shows the wait ended because the metadata
        // check counted the latch down, not because the timeout ran out.
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertEquals(0, Apptimize.metadataLatch.getCount());
    }

    @Test
    public void resetKeepsOrRebuildsTheSession() {
        Apptimize.setup(app, "key");
        ApptimizeCore first = Apptimize.session;
        Apptimize.stateMap.put("a", 1);
        Apptimize.pendingOfflineMode = Boolean.TRUE;

        // reset(false) empties stateMap and clears pendingOfflineMode but keeps the same session
        // object.
        Apptimize.reset(false);
        assertTrue(Apptimize.stateMap.isEmpty());
        assertNull(Apptimize.pendingOfflineMode);
        assertSame(first, Apptimize.session);

        ApptimizeContext platform = Apptimize.platform;
        // reset(true) builds a new session with the same app key, while the platform context
        // survives unchanged.
        Apptimize.reset(true);
        assertNotSame(first, Apptimize.session);
        assertEquals("key", Apptimize.session.getAppKey());
        assertSame(platform, Apptimize.platform);
    }

    @Test
    public void theSessionIdIsTheSetupsOwnUntilAResetBuildsANewOne() {
        Apptimize.setup(app, "key");
        String first = Apptimize.getSessionId();
        // The session id is the platform state's id, and reading it twice gives the same value.
        assertEquals(Apptimize.platform.getState().getId(), first);
        assertEquals(first, Apptimize.getSessionId());

        Apptimize.reset(true);
        // A rebuilding reset gives the platform state a new id, and getSessionId follows it.
        assertNotEquals(first, Apptimize.getSessionId());
        assertEquals(Apptimize.platform.getState().getId(), Apptimize.getSessionId());
    }

    @Test
    public void disableStopsTheSdkAndLaterCallsTakeTheDisabledPath() {
        Apptimize.setup(app, "key");
        Apptimize.disable();

        assertNull(Apptimize.session);
        assertFalse(Apptimize.platform.getSettings().isEnabled());
        // Once disabled, the getters answer without a session: empty maps, and getString returns
        // the caller's fallback.
        assertTrue(Apptimize.getVariants().isEmpty());
        assertTrue(Apptimize.getTestInfo().isEmpty());
        assertEquals("fallback", Apptimize.getString("name", "fallback"));
    }
}
