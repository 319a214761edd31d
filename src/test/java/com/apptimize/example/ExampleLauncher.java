/*
 * Launches ExampleActivity under Robolectric against a local metadata server and a local editor
 * server and drives it through a full lifecycle. It then waits for the editor server to receive
 * something and prints the activity's results and both servers' logs. VisualRuntimeTest also calls
 * installApp, before its setup.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.apptimize.stubs.EditorServer;
import com.apptimize.stubs.ResultsServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    /** Gives the Robolectric app what a device gives an installed app: its activity, in the app's own process. */
    public static void installApp(Application app) {
        // The process name is the package name, which is an app's default process.
        String process = app.getPackageName();
        // Edits the shadow package manager's stored package info in place, so later lookups see
        // the changes.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(process);
        ActivityInfo activity = new ActivityInfo();
        activity.name = ExampleActivity.class.getName();
        activity.packageName = process;
        activity.processName = process;
        activity.applicationInfo = info.applicationInfo;
        // Replaces any listed activities with this single one.
        info.activities = new ActivityInfo[] {activity};
        info.applicationInfo.processName = process;
        app.getApplicationInfo().processName = process;
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installApp(app);
        // Marks the application as debuggable for this launch only, since installApp does not set
        // the flag.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ResultsServer metadataServer = new ResultsServer();
        EditorServer editorServer = new EditorServer(200);
        // The metadata document at /metadata is an empty JSON object.
        metadataServer.publish("/metadata", "{}");
        Intent intent = new Intent(app, ExampleActivity.class)
                .putExtra(ExampleActivity.METADATA_URL, metadataServer.url("/metadata"))
                .putExtra(ExampleActivity.EDITOR_URL, editorServer.url());
        // Runs create, start and resume, then pause, stop, restart and resume again, so the SDK
        // sees the app go to the background and come back.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent)
                .setup().pause().stop().restart().resume();
        // Runs up to 50 rounds of 100 ms, about five seconds in all, and idles the main looper
        // each round; it stops as soon as the editor server holds a line.
        for (int i = 0; i < 50 && editorServer.received().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // destroy runs onDestroy, which adds the entry recorded after disable.
        ExampleActivity activity = controller.pause().stop().destroy().get();
        for (Map.Entry<String, Object> result : activity.results.entrySet()) {
            System.out.println(result.getKey() + " -> " + result.getValue());
        }
        System.out.println("metadata server requests -> " + metadataServer.requests());
        System.out.println("editor server received -> " + editorServer.received());
        metadataServer.stop();
        editorServer.stop();
    }
}
