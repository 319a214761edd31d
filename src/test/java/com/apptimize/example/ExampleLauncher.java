package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    /** Gives the Robolectric app what a device gives an installed app: its activity, in the app's own process. */
    public static void installApp(Application app) {
        String process = app.getPackageName();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(process);
        ActivityInfo activity = new ActivityInfo();
        activity.name = ExampleActivity.class.getName();
        activity.packageName = process;
        activity.processName = process;
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {activity};
        info.applicationInfo.processName = process;
        app.getApplicationInfo().processName = process;
    }

    @Test
    public void launch() {
        installApp(RuntimeEnvironment.getApplication());
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        for (Map.Entry<String, Object> result : activity.results.entrySet()) {
            System.out.println(result.getKey() + " -> " + result.getValue());
        }
    }
}
