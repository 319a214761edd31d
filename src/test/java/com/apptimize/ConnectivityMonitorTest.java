package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offlineModeKeptInPreferencesIsOnAtStart() {
        PreferenceStore.getInstance().getPreferences(app).edit().putBoolean("", true).commit();
        ConnectivityMonitor monitor = new ConnectivityMonitor(app, null, null);

        assertTrue(monitor.isEnabled());
        assertTrue(monitor.isOffline());
    }

    @Test
    public void offlineModeSetThroughTheFacadeStopsAtTheUnboundListener() {
        Apptimize.network = new ConnectivityMonitor(app, null, null);
        assertFalse(Apptimize.network.isEnabled());

        // the listener method is looked up by a blank name, so no binding exists: the task stops at notifying it,
        // after the monitor took the mode and before the preference is written
        Apptimize.setOffline(true);
        assertTrue(Apptimize.network.isEnabled());
        assertTrue(Apptimize.network.isOffline());
        assertFalse(PreferenceStore.getInstance().getPreferences(app).contains(""));
    }
}
