/*
 * Calls the public Apptimize API from onCreate in a fixed sequence and stores each observable
 * result under a label in results, which ExampleLauncher prints after the activity is destroyed.
 * setup runs first, with options built from the launch intent. The listeners are registered next,
 * so later callbacks write their own entries into the same map. onDestroy disables Apptimize and
 * records the customer user id read afterwards.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExampleActivity extends Activity {
    static final String APP_KEY = "example-app-key";
    static final String METADATA_URL = "metadataUrl";
    static final String EDITOR_URL = "editorUrl";

    /**
     * LinkedHashMap keeps labels in insertion order, so the printout follows the call sequence; a
     * repeated label, such as a listener firing twice, replaces its value but keeps its first
     * position.
     */
    final Map<String, Object> results = new LinkedHashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(1000);
        // Both URLs are read only when the metadata extra is present, and a missing editor extra
        // then passes null to setEditorUrl.
        if (getIntent().hasExtra(METADATA_URL)) {
            options.setMetadataUrl(getIntent().getStringExtra(METADATA_URL));
            options.setEditorUrl(getIntent().getStringExtra(EDITOR_URL));
        }
        // Wall-clock time around setup, stored as a Long count of milliseconds.
        long start = System.currentTimeMillis();
        Apptimize.setup(getApplicationContext(), APP_KEY, options);
        results.put("setup(context, key, options) took ms", System.currentTimeMillis() - start);
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(Long experimentId, String variantName, boolean firstRun) {
                // A null experiment id or variant name appears as the text null in this
                // concatenation.
                results.put("onExperimentRun", experimentId + " " + variantName);
            }
        });
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, Apptimize.IsFirstTestRun isFirstRun) {
                results.put("onTestRun", testInfo.getTestName());
            }
        });
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                results.put("onEnrolledInTest", testInfo.getTestName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                results.put("onUnenrolledInTest", reason);
            }
        });
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                results.put("onExperimentsProcessed", "called");
            }
        });
        // Each setter is followed by its getter, so the results show the stored value as read
        // back.
        Apptimize.setCustomerUserId("example-user");
        results.put("getCustomerUserId()", Apptimize.getCustomerUserId());
        results.put("getSessionId()", Apptimize.getSessionId());
        Apptimize.setUserAttribute("plan", "pro");
        results.put("getUserAttribute(plan)", Apptimize.getUserAttribute("plan"));
        Apptimize.setUserAttributes(Collections.<String, Object>singletonMap("age", 30));
        results.put("getUserAttributes()", Apptimize.getUserAttributes());
        // The second argument of each getter is its default value.
        results.put("getString(greeting, hello)", Apptimize.getString("greeting", "hello"));
        results.put("getDouble(ratio, 1.5)", Apptimize.getDouble("ratio", 1.5));
        results.put("ApptimizeVar.createInteger(level, 3).value()", ApptimizeVar.createInteger("level", 3).value());
        Apptimize.track("opened");
        Apptimize.track("revenue", 9.99);
        Apptimize.setNumericValue("score", 12);
        Apptimize.trackEvent("purchase", Collections.<String, Object>singletonMap("sku", "a1"));
        results.put("track(opened), track(revenue, 9.99), setNumericValue(score, 12), trackEvent(purchase, {sku=a1})", "done");
        // Only baseline is overridden, so this entry is written only if the baseline runs.
        Apptimize.runTest("banner", new ApptimizeTest() {
            @Override
            public void baseline() {
                results.put("runTest(banner) ran", "baseline");
            }
        });
        // Variants are read while variant 1 is forced, and unforce and clear then undo the forcing
        // before the final reads.
        Apptimize.forceVariant(1L);
        results.put("forceVariant(1) then getVariants()", Apptimize.getVariants());
        Apptimize.unforceVariant(1L);
        Apptimize.clearForcedVariants();
        Apptimize.setOffline(true);
        Apptimize.setOffline(false);
        results.put("setOffline(true), setOffline(false)", "done");
        results.put("getTestInfo()", Apptimize.getTestInfo());
        results.put("getVariants()", Apptimize.getVariants());
        Apptimize.clearUserAttributes();
        results.put("clearUserAttributes() then getUserAttributes()", Apptimize.getUserAttributes());
    }

    @Override
    protected void onDestroy() {
        // disable runs before the read so the entry shows what getCustomerUserId returns once
        // Apptimize is off, and all of this happens before super.onDestroy.
        Apptimize.disable();
        results.put("disable() then getCustomerUserId()", Apptimize.getCustomerUserId());
        super.onDestroy();
    }
}
