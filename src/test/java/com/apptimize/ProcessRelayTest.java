/*
 * Robolectric tests of messaging between processes: ServiceClient instances bind to
 * ApptimizeService, and ProcessMessageRelay fans messages out to its registered clients. The tests
 * also check how a disable or stop spreads to those clients. Real service binding is switched on
 * for the class, the service is declared to the package manager before each test, and await drives
 * the main looper until a condition holds. Tests set the static Apptimize.relay and
 * Apptimize.platform themselves, replacing whatever an earlier test left.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessRelayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ErrorReporter reporter = new ErrorReporter();

    @BeforeClass
    public static void bindRealServices() {
        // Set before any test runs so that bindService reaches a real service instance.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    // Robolectric (binary resources) takes components only from a resource apk, so the service that
    // src/main/AndroidManifest.xml declares is declared to the package manager here.
    @Before
    public void declareService() {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, ApptimizeService.class));
    }

    /**
     * attach links the settings to the new client and to a NullMessageRelay.
     */
    private ServiceClient client(ProcessSettings settings) {
        ServiceClient client = new ServiceClient(settings, app, reporter);
        settings.attach(new NullMessageRelay(), client);
        return client;
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds in all,
     * then fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void stopReachingTheServiceDisablesBoundAndLaterClients() throws Exception {
        // The relay's settings differ from the client's in the first flag; the platform takes the
        // client's settings, which the test later expects to be disabled.
        Apptimize.relay = new ProcessMessageRelay(new ProcessSettings(true, true, false), app, reporter);
        ProcessSettings settings = new ProcessSettings(false, true, false);
        Apptimize.platform = new ApptimizeContext(settings, reporter, new TaskFactory(), null, null);
        ServiceClient bound = client(settings);
        // Binding completes through main-looper callbacks, so the test waits for isReady.
        bound.bind();
        await(() -> bound.isReady());

        // what another process's ServiceClient.notifyDisabled() sends once it is bound
        Message stop = Message.obtain();
        stop.what = 6;
        Apptimize.getRelay().getMessenger().send(stop);
        await(() -> bound.disabled);
        // The stop reaches the settings shared with the platform, not only the client.
        assertFalse(settings.isEnabled());

        // A client that binds after the stop ends up disabled too.
        ServiceClient late = client(new ProcessSettings(false, true, false));
        late.bind();
        await(() -> late.disabled);
    }

    @Test
    public void disableInOneProcessDisablesTheOtherClients() throws Exception {
        Apptimize.relay = new ProcessMessageRelay(new ProcessSettings(true, true, false), app, reporter);
        ProcessSettings settings = new ProcessSettings(false, true, false);
        Apptimize.platform = new ApptimizeContext(settings, reporter, new TaskFactory(), null, null);
        ServiceClient own = client(settings);
        ServiceClient other = client(new ProcessSettings(false, true, false));
        own.bind();
        other.bind();
        await(() -> own.isReady() && other.isReady());

        // Disabling here reaches the other client, which was bound with its own settings.
        Apptimize.disable();
        await(() -> other.disabled);
    }

    @Test
    public void disagreeingChecksumSchedulesACheckThatEndsAtTheProcessLookup() throws Exception {
        // Writes a boolean preference and commits it synchronously before the settings are built.
        PreferenceStore.getInstance().getPreferences(app).edit().putBoolean("", true).commit();
        ConnectivityMonitor monitor = new ConnectivityMonitor(app, null, null);
        ProcessSettings settings = new ProcessSettings(false, true, false);
        new RequestBuilder(monitor).build(settings);
        ServiceClient client = new ServiceClient(settings, app, reporter);

        // all Bundle keys are blank, so the task name is the one value the message keeps (its checksum reads 0)
        Bundle data = new Bundle();
        data.putString("", ConnectivityMonitor.class.getName());
        Message msg = Message.obtain();
        msg.setData(data);
        client.scheduleCheck(msg);

        // The pending task is looked up under the class name the message carried; get waits for it
        // and rethrows any exception it raised.
        Future<?> check = client.pendingTasks.get(ConnectivityMonitor.class.getName());
        check.get();
        // the mismatch task asks the activity service for the process name under a blank service name,
        // gets no service and stops before reporting
        assertTrue(reporter.pending.isEmpty());
    }

    @Test
    public void clientRegisteringAfterTheStopGetsTheCachedBundles() {
        // the activity service's name is blank in the code, so this context answers it under any name
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return app.getSystemService(Context.ACTIVITY_SERVICE);
            }
        };
        // The stop is broadcast before a call, and both are kept for clients that register later.
        ProcessMessageRelay relay = new ProcessMessageRelay(new ProcessSettings(true, true, false), context, reporter);
        relay.broadcastStop();
        Message state = Message.obtain();
        state.getData().putString("", "state");
        relay.broadcastCall(state);

        List<Integer> received = new ArrayList<>();
        Message register = Message.obtain();
        // The reply handler on the main looper records the what code of each message sent back.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(msg.what)));
        relay.registerClient(register);
        // Idling the main looper delivers the replayed messages, whose three codes must arrive in
        // the listed order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(4, 5, 2), received);
    }

    @Test
    public void failedRegistrationDoesNotBlockLaterSends() throws Exception {
        ServiceClient client = new ServiceClient(new ProcessSettings(false, true, false), app, reporter);
        // Every send through this messenger throws RemoteException, so the registration fails.
        client.service = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message msg) throws RemoteException {
                throw new RemoteException();
            }
        });
        client.sendRegistration();
        // forwardMessage runs on another thread, and get throws TimeoutException if it has not
        // returned within five seconds.
        Future<?> later = Executors.newSingleThreadExecutor().submit(() -> ServiceClient.forwardMessage(client, Message.obtain()));
        later.get(5, TimeUnit.SECONDS);
    }
}
