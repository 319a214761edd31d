/*
 * Robolectric tests of the config model: Config nodes encoded to JSON and parsed back, variant
 * defaults turned into OverrideValue nodes, provider chains run by StateSyncManager's fetcher and
 * notifier, and a visitor chain that tracks the enclosing variant. The variant helper builds a
 * TestVariant with the default conditions and the given configs.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private static TestVariant variant(long id, Config... configs) {
        return new TestVariant(ForceConditions.DEFAULT, RequiredConditions.EMPTY, id, 1L, "test", "variant", "key", Arrays.asList(configs), null, 1, 1);
    }

    @Test
    public void valueNodeSurvivesTheSnapshotEncoding() throws Exception {
        OverrideValue value = new OverrideValue("", "", false, ForceConditions.DEFAULT, RequiredConditions.EMPTY);
        JSONObject encoded = value.toJsonObject();

        // Parsing the encoded node gives back an OverrideValue equal to the original.
        assertEquals(value, Config.parse(encoded, null));
        // the type tags are blank too, so any encoded value reads back as the first kind the parser tries
        Config other = Config.parse(new StringValue("", "", false, null, null).toJsonObject(), null);
        assertTrue(other instanceof OverrideValue);
    }

    @Test
    public void variantDefaultsBecomeValueNodes() throws Exception {
        // The number 7 is read as the id, giving an OverrideDefaults with id 7L.
        ConfigDefaults defaults = ConfigDefaults.fromJson(new JSONObject().put("", 7), "");
        assertTrue(defaults instanceof OverrideDefaults);
        assertEquals(7L, defaults.getId());

        // convertValue puts the name argument in the key, and the id as the string "7" in the
        // method name.
        List<Config> values = VariantFactory.convertValue(defaults, "name");
        assertEquals("name", ((OverrideValue) values.get(0)).getKey());
        assertEquals("7", ((OverrideValue) values.get(0)).getMethodName());
    }

    @Test
    public void providersRunInOrderBeforeTheNextStep() {
        final List<String> calls = new ArrayList<>();
        // Logs each call with its name and then calls next, so the order of the entries shows the
        // order the chain runs in.
        class Recorder implements Provider {
            final String name;
            Recorder(String name) {
                this.name = name;
            }
            public void handle(Rule rule, NamedRunnable next) {
                calls.add("handle " + name);
                next.run();
            }
            public void passThrough(Rule rule, NamedRunnable next) {
                calls.add("pass " + name);
                next.run();
            }
        }
        NamedRunnable done = new NamedRunnable() {
            public void run() { calls.add("done"); }
        };
        List<Provider> providers = Arrays.<Provider>asList(new Recorder("a"), new Recorder("b"));

        // The fetcher calls passThrough on a, then b, then done. The notifier calls handle on a,
        // then b, then done, and an empty chain goes straight to done, giving seven entries.
        StateSyncManager.createFetcher(null, Chain.of(providers), done).run();
        StateSyncManager.createNotifier(null, Chain.of(providers), done).run();
        StateSyncManager.createNotifier(null, Chain.of(Collections.<Provider>emptyList()), done).run();

        assertEquals(Arrays.asList("pass a", "pass b", "done", "handle a", "handle b", "done", "done"), calls);
    }

    @Test
    public void chainTracksTheEnclosingVariantOnlyWhileInsideIt() {
        final StringValue inside = new StringValue("k", "v", false, null, null);
        final TestVariant rule = variant(5, inside);
        final VariantPassThroughVisitor tracker = new VariantPassThroughVisitor();
        final List<Object> seen = new ArrayList<>();
        // The recording visitor stores what the tracker reports as current at each visited config.
        VisitorChain chain = new VisitorChain(new Visitor() {
            @Override
            public boolean visit(Config config) {
                seen.add(tracker.current());
                return true;
            }
        }).addVisitor(tracker);

        // While the variant's string config is visited, the tracker reports the variant itself,
        // and after accept returns it reports null.
        rule.accept(chain);

        assertEquals(Collections.<Object>singletonList(rule), seen);
        assertNull(tracker.current());
    }
}
