/*
 * Tests Condition evaluation as three-valued logic: TRUE when a condition holds, FALSE when it
 * fails, and null when it cannot apply, such as on a missing value, a wrong type, a bad pattern or
 * an unknown operator. Conditions come from Condition's private constructor and are evaluated
 * against Evaluation objects from user and age, which always carry the same device and a
 * "purchase" event set. The last test drives sampling: enrolled links a bucketing dispatcher to a
 * resolver, an id filter, a range filter and a boolean evaluator, then collects the variant ids
 * that come out true.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.apptimize.example.ExampleLauncher;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
    // fromJson's keys are all blank: conditions are built through the private constructor.
    private static Condition condition(ConditionType type, ValueSource source, Operator operator, Object value) throws Exception {
        // The arguments are the type, value source, operator, compared value and an
        // ApptimizeContext. Every condition in this class gets a null context.
        Constructor<Condition> constructor = Condition.class.getDeclaredConstructor(
                ConditionType.class, ValueSource.class, Operator.class, Object.class, ApptimizeContext.class);
        constructor.setAccessible(true);
        return constructor.newInstance(type, source, operator, value, null);
    }

    private static Condition attribute(Operator operator, Object value) throws Exception {
        // Reads the unprefixed "age" key, which is the key age() puts into the attribute map.
        return condition(ConditionType.VALUE, new AttributeSource("age"), operator, value);
    }

    private static Evaluation user(Map<String, Object> attributes) {
        Map<String, Set<String>> events = new HashMap<String, Set<String>>();
        events.put("purchase", new HashSet<String>(Arrays.asList("shoes", "hats")));
        // The attributes fill the first map. The device is ("Pixel", "14.1"), and "purchase" maps
        // to {shoes, hats}, the set that the INTERSECTS conditions check.
        return new Evaluation(new DeviceInfo("Pixel", "14.1"), attributes, Collections.<String, Object>emptyMap(),
                Collections.<String, Boolean>emptyMap(), Collections.<Map<String, Object>>emptyList(), events,
                EventBinding.DEFAULT, 3);
    }

    private static Evaluation age(Object age) {
        return user(Collections.<String, Object>singletonMap("age", age));
    }

    @Test
    public void userAttributesSetThroughTheFacadeDecideConditions() throws Exception {
        ExampleLauncher.installApp(RuntimeEnvironment.getApplication());
        Apptimize.setup(RuntimeEnvironment.getApplication(), "targeting-key");
        try {
            // The manager's evaluation holds the attributes under their scope-qualified names.
            Condition adult = condition(ConditionType.VALUE, new AttributeSource(AttributeScope.USER_ATTRIBUTES.getPrefix() + "age"),
                    Operator.GREATER_OR_EQUAL, 18);
            ExperimentManager manager = Apptimize.session.getStore();
            // 21 ≥ 18 gives TRUE and 16 gives FALSE. After clearing, the attribute is missing, so
            // the result is null rather than FALSE.
            Apptimize.setUserAttribute("age", 21);
            assertEquals(Boolean.TRUE, adult.evaluate(manager.buildEvaluation()));
            Apptimize.setUserAttribute("age", 16);
            assertEquals(Boolean.FALSE, adult.evaluate(manager.buildEvaluation()));
            Apptimize.clearUserAttributes();
            assertNull(adult.evaluate(manager.buildEvaluation()));
        } finally {
            // Disabling in finally leaves the facade off for other tests even when an assertion
            // fails.
            Apptimize.disable();
        }
    }

    @Test
    public void metadataConditionsEndAtTheBlankKeys() throws Exception {
        // No blank key: no value source, the operator read from "" is the first blank wire name (EQUALS).
        Condition parsed = Condition.fromJson(new JSONObject(), null);
        assertNull(parsed.evaluate(age(30)));
        // A blank key names every value source at once, which the parser rejects.
        try {
            Condition.fromJson(new JSONObject().put("", "age"), null);
            fail();
        } catch (JSONException expected) {
        }
        // A segment condition names its URL template: none is a ConfigException; a template's placeholder
        // pattern is a blank literal, so filling it fails.
        Condition segment = condition(ConditionType.VALUE, new AttributeSource("segment"), Operator.EQUALS, "gold");
        try {
            // EventBinding.DEFAULT in age(30) gives the segment source no URL template.
            segment.getKeys(age(30));
            fail();
        } catch (ConfigException expected) {
        }
        try {
            // This evaluation binds "segment" to a template with an {id} placeholder and supplies
            // id 7.
            segment.getKeys(new Evaluation(null, Collections.<String, Object>singletonMap("id", 7), null, null, null, null,
                    new EventBinding(new JSONObject().put("segment", "http://localhost/{id}")), 4));
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        // An unknown operator name parses to UNKNOWN instead of throwing. UNKNOWN maps to the
        // UNKNOWN condition type, which the next test shows evaluating to null.
        assertEquals(Operator.UNKNOWN, Condition.parseOperator("older"));
        assertEquals(ConditionType.UNKNOWN, Condition.typeFor(Operator.UNKNOWN));
    }

    @Test
    public void attributeConditionHoldsFailsOrCannotApply() throws Exception {
        Condition adult = attribute(Operator.GREATER_OR_EQUAL, 18);
        assertEquals(Boolean.TRUE, adult.evaluate(age(21)));
        // The string "18" is compared as a number: 18 ≥ 18 gives TRUE.
        assertEquals(Boolean.TRUE, adult.evaluate(age("18")));
        assertEquals(Boolean.FALSE, adult.evaluate(age(16)));
        assertNull(adult.evaluate(user(Collections.<String, Object>emptyMap())));
        // MATCHES on a number, LESS_THAN against the non-numeric "young" and an UNKNOWN type each
        // give null rather than FALSE.
        assertNull(attribute(Operator.MATCHES, 18).evaluate(age(21)));
        assertNull(attribute(Operator.LESS_THAN, 18).evaluate(age("young")));
        assertNull(condition(ConditionType.UNKNOWN, new AttributeSource("age"), Operator.UNKNOWN, 18).evaluate(age(21)));
    }

    @Test
    public void stringListAndSetOperators() throws Exception {
        // EQUALS ignores case ("Adult" vs "adult"), and MATCHES "ad.*" accepts "Adult" as well.
        assertEquals(Boolean.TRUE, attribute(Operator.EQUALS, "Adult").evaluate(age("adult")));
        assertEquals(Boolean.TRUE, attribute(Operator.MATCHES, "ad.*").evaluate(age("Adult")));
        // The invalid pattern "(" gives null instead of throwing.
        assertNull(attribute(Operator.MATCHES, "(").evaluate(age("adult")));
        List<Object> ages = Arrays.<Object>asList("twenty", 30);
        // 30 is in ["twenty", 30], so IN gives TRUE. NOT_IN with "Twenty" gives FALSE, so list
        // membership also ignores case.
        assertEquals(Boolean.TRUE, condition(ConditionType.LIST, new AttributeSource("age"), Operator.IN, ages).evaluate(age(30)));
        assertEquals(Boolean.FALSE, condition(ConditionType.LIST, new AttributeSource("age"), Operator.NOT_IN, ages).evaluate(age("Twenty")));
        // 30 is not in [null, 40], but the null entry makes the result null instead of FALSE.
        assertNull(condition(ConditionType.LIST, new AttributeSource("age"), Operator.IN, Arrays.asList(null, 40)).evaluate(age(30)));
        Condition bought = condition(ConditionType.SET, new CustomEventSource("purchase"), Operator.INTERSECTS,
                new HashSet<String>(Arrays.asList("hats", "gloves")));
        // {shoes, hats} ∩ {hats, gloves} = {hats}, which is not empty, so INTERSECTS gives TRUE.
        assertEquals(Boolean.TRUE, bought.evaluate(age(30)));
    }

    @Test
    public void compositeOperatorsCarryUnknownResults() throws Exception {
        // Against age 30, yes is TRUE, no is FALSE, and unknown is null because the evaluation has
        // no "country".
        Condition yes = attribute(Operator.GREATER_THAN, 18);
        Condition no = attribute(Operator.LESS_THAN, 18);
        Condition unknown = condition(ConditionType.VALUE, new AttributeSource("country"), Operator.EQUALS, "us");
        Evaluation adult = age(30);
        // AND: TRUE with FALSE gives FALSE; TRUE with null gives null. OR reaches TRUE past a null
        // child.
        assertEquals(Boolean.FALSE, condition(ConditionType.COMPOSITE, null, Operator.AND, Arrays.asList(yes, no)).evaluate(adult));
        assertNull(condition(ConditionType.COMPOSITE, null, Operator.AND, Arrays.asList(yes, unknown)).evaluate(adult));
        assertEquals(Boolean.TRUE, condition(ConditionType.COMPOSITE, null, Operator.OR, Arrays.asList(unknown, yes)).evaluate(adult));
        // NOT inverts a single child, but with two children it gives null. RESULT_IS_NULL turns
        // the unknown child into TRUE.
        assertEquals(Boolean.FALSE, condition(ConditionType.COMPOSITE, null, Operator.NOT, Arrays.asList(yes)).evaluate(adult));
        assertNull(condition(ConditionType.COMPOSITE, null, Operator.NOT, Arrays.asList(yes, no)).evaluate(adult));
        assertEquals(Boolean.TRUE, condition(ConditionType.COMPOSITE, null, Operator.RESULT_IS_NULL, Arrays.asList(unknown)).evaluate(adult));
    }

    @Test
    public void compositeKeysSkipAChildThatFailedToParse() throws Exception {
        // fromJson keeps a child it could not parse as null.
        Condition bought = condition(ConditionType.SET, new CustomEventSource("purchase"), Operator.INTERSECTS, Collections.singleton("hats"));
        Condition both = condition(ConditionType.COMPOSITE, null, Operator.AND, Arrays.asList(null, bought));
        // The null child is skipped rather than dereferenced, and the event condition adds no key
        // here, so the key set is empty.
        assertEquals(Collections.emptySet(), both.getKeys(age(30)));
    }

    @Test
    public void deviceInfoConditions() throws Exception {
        // DeviceInfo keeps its values under its blank keys; the last one put (the system version) stands.
        Evaluation device = age(30);
        // ATTRIBUTE conditions take no value source and test the device info directly. The key ""
        // exists, "model" does not, and VALUE_IS_NULL with a null value gives TRUE.
        assertEquals(Boolean.TRUE, condition(ConditionType.ATTRIBUTE, null, Operator.KEY_EXISTS, "").evaluate(device));
        assertEquals(Boolean.FALSE, condition(ConditionType.ATTRIBUTE, null, Operator.KEY_EXISTS, "model").evaluate(device));
        assertEquals(Boolean.TRUE, condition(ConditionType.ATTRIBUTE, null, Operator.VALUE_IS_NULL, null).evaluate(device));
        // The device's version compares by numeric parts, but the part pattern is a blank literal: no result.
        assertNull(condition(ConditionType.VALUE, new ExpressionSource("", null), Operator.EQUALS, "14.1").evaluate(device));
        assertNull(condition(ConditionType.VALUE, new ExpressionSource("", null), Operator.GREATER_THAN, "9").evaluate(device));
    }

    private static RuleSet sampled(int start, int end, TestVariant variant) throws Exception {
        // A RuleSet built from a single range [start, end] with one variant, no nested sampling
        // rules and no event binding.
        Constructor<RuleSet> constructor = RuleSet.class.getDeclaredConstructor(RangeList.class, ForceConditions.class,
                RequiredConditions.class, List.class, List.class, EventBinding.class);
        constructor.setAccessible(true);
        RangeList ranges = RangeList.fromJson(new JSONArray().put(new JSONArray().put(start).put(end)));
        return constructor.newInstance(ranges, ForceConditions.DEFAULT, RequiredConditions.EMPTY, Arrays.asList(variant),
                Collections.<SamplingRule>emptyList(), null);
    }

    private static TestVariant variant(long id, List<Condition> forced, List<Condition> required) {
        // Every variant shares test id 7, and its force and required condition lists come from the
        // caller.
        return new TestVariant(new ForceConditions(forced), new RequiredConditions(required), id, 7L, "test", "v" + id, "v" + id,
                Collections.<Config>emptyList(), null, 1, 0);
    }

    // Wired as StateSyncManager.runFullPipeline wires it; returns the variant ids that apply to the user.
    private static List<Long> enrolled(SamplingRule rule, String userId, Set<Long> forcedIds, Evaluation evaluation) {
        // Visitors are added in the order resolver, id filter, range filter, evaluator. The
        // evaluator reads the other three through its fields, and the filter needs the dispatcher
        // back. All these links must be set before rule.accept. A variant is recorded only if
        // evaluator.current() is true when it is visited.
        final List<Long> applied = new ArrayList<Long>();
        final StateResolver resolver = new StateResolver(evaluation);
        final SampleRangeFilter filter = new SampleRangeFilter();
        final BooleanEvaluator evaluator = new BooleanEvaluator();
        final LongSetFilter idFilter = new LongSetFilter(forcedIds);
        BucketingVisitor dispatcher = new BucketingVisitor(userId, "tag", new AbstractVisitor() {
            @Override
            public void visit(RuleNode node) {
                if (node instanceof TestVariant && evaluator.current()) {
                    applied.add(((TestVariant) node).getVariantId());
                }
            }
        });
        dispatcher.addVisitor(resolver);
        dispatcher.addVisitor(idFilter);
        dispatcher.addVisitor(filter);
        dispatcher.addVisitor(evaluator);
        evaluator.rangeFilter = filter;
        evaluator.stateResolver = resolver;
        evaluator.idFilter = idFilter;
        filter.dispatcher = dispatcher;
        rule.accept(dispatcher);
        return applied;
    }

    @Test
    public void sampleRangesPickOneVariantPerUser() throws Exception {
        // Parsed metadata can't carry ranges: the selector array sits on the blank key the condition lists read too.
        try {
            RuleSet.fromJson(new JSONObject().put("", new JSONArray("[[0,500]]")), null);
            fail();
        } catch (JSONException expected) {
        }
        Condition adult = attribute(Operator.GREATER_OR_EQUAL, 18);
        List<Condition> none = Collections.emptyList();
        // An empty rule with the same seed gives alice's bucket for tag "tag". That bucket then
        // splits the two ranges.
        int bucket = new SamplingRule("seed", Collections.<RuleSet>emptyList()).bucketFor("alice", "tag");
        SamplingRule rule = new SamplingRule("seed", Arrays.asList(
                sampled(0, bucket, variant(1, none, none)), sampled(bucket, 1000, variant(2, none, Arrays.asList(adult)))));
        Set<Long> noIds = Collections.emptySet();
        assertEquals(Arrays.asList(2L), enrolled(rule, "alice", noIds, age(30)));
        // The repeated call gives the same result, so bucketing is deterministic for a user and
        // tag.
        assertEquals(Arrays.asList(2L), enrolled(rule, "alice", noIds, age(30)));
        // Age 12 fails variant 2's required condition, so nothing enrolls. A null user id enrolls
        // nothing either.
        assertEquals(Collections.emptyList(), enrolled(rule, "alice", noIds, age(12)));
        assertEquals(Collections.emptyList(), enrolled(rule, null, noIds, age(30)));
        // Forcing id 1 enrolls variant 1 even though alice's bucket lies outside its range.
        assertEquals(Arrays.asList(1L), enrolled(rule, "alice", Collections.singleton(1L), age(30)));
        SamplingRule forced = new SamplingRule("seed", Arrays.asList(
                sampled(0, bucket, variant(1, Arrays.asList(adult), none)), sampled(bucket, bucket, variant(2, none, none))));
        // Variant 1's force condition holds for age 30, so alice gets it even though her bucket is
        // outside [0, bucket).
        assertEquals(Arrays.asList(1L), enrolled(forced, "alice", noIds, age(30)));
    }
}
