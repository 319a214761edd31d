/*
 * Robolectric tests of the static Apptimize calls after setup: with no variant data loaded, each
 * by-name getter returns the default passed to that call, and the variant list is empty.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apptimize.example.ExampleLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    @Before
    public void start() {
        ExampleLauncher.installApp(RuntimeEnvironment.getApplication());
        // installApp runs first so that setup sees the example app, and the After hook disables
        // the setup again before the next test.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "facade-key");
    }

    @After
    public void stop() {
        Apptimize.disable();
    }

    @Test
    public void variablesByNameFallBackToTheDefaultOfEachCall() {
        // Two calls on the same name with different defaults each return their own default, so no
        // value from the first call carries over to the second.
        assertEquals("blue", Apptimize.getString("color", "blue"));
        assertEquals("red", Apptimize.getString("color", "red"));
        assertEquals(2.5, Apptimize.getDouble("ratio", 2.5), 0);
        assertTrue(Apptimize.getVariants().isEmpty());
    }
}
