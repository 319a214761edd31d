package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExampleActivity extends Activity {
    static final String APP_KEY = "example-app-key";

    final Map<String, Object> results = new LinkedHashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(1000);
        long start = System.currentTimeMillis();
        Apptimize.setup(getApplicationContext(), APP_KEY, options);
        results.put("setup(context, key, options) took ms", System.currentTimeMillis() - start);
        Apptimize.setCustomerUserId("example-user");
        results.put("getCustomerUserId()", Apptimize.getCustomerUserId());
        results.put("getSessionId()", Apptimize.getSessionId());
        Apptimize.setUserAttribute("plan", "pro");
        results.put("getUserAttribute(plan)", Apptimize.getUserAttribute("plan"));
        results.put("getUserAttributes()", Apptimize.getUserAttributes());
        results.put("getString(greeting, hello)", Apptimize.getString("greeting", "hello"));
        results.put("getDouble(ratio, 1.5)", Apptimize.getDouble("ratio", 1.5));
        Apptimize.track("opened");
        Apptimize.track("revenue", 9.99);
        results.put("track(opened), track(revenue, 9.99)", "done");
        Apptimize.runTest("banner", new ApptimizeTest() {
            @Override
            public void baseline() {
                results.put("runTest(banner) ran", "baseline");
            }
        });
        Apptimize.forceVariant(1L);
        results.put("forceVariant(1) then getVariants()", Apptimize.getVariants());
        Apptimize.clearForcedVariants();
        Apptimize.setOffline(true);
        Apptimize.setOffline(false);
        results.put("setOffline(true), setOffline(false)", "done");
        results.put("getTestInfo()", Apptimize.getTestInfo());
        results.put("getVariants()", Apptimize.getVariants());
    }
}
