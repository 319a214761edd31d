/*
 * Builds targeting conditions from JSON, writes them back to JSON and evaluates them against an
 * Evaluation context. Results are three-valued: null means the answer cannot be determined.
 * fromJson picks one value source, parses the operator, and uses the static operator-to-type table
 * to decide how the value field is read. evaluate dispatches on the same type to value, list, set,
 * map, composite or device-attribute logic, and composite conditions recurse into their children.
 * Static helpers select matching conditions, serialize conditions with their current fetched
 * values, and collect request URLs from attribute-sourced leaves by filling a settings template.
 * Every JSON key and log text comes from the strings table, which decode fills when the class
 * loads.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from fromJson through the private constructor, and nothing in the class
 * reassigns a field after construction, so a parsed condition keeps its type, operator and value.
 */
public class Condition
{
    // Control-flow flag; every loop and branch below behaves normally while it is 0
    public static int guard;
    /**
     * Indexed table of JSON keys and log texts, rewritten by decode during class loading; every
     * use below picks its entry by position, so entries must keep their indexes.
     */
    static final String[] strings = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""});
        /**
         * Decides both which JSON key fromJson reads the value from and which evaluator evaluate
         * runs. An operator absent from this map gets ConditionType.UNKNOWN, and evaluate then
         * always returns null.
         */
        private static final Map<Operator, ConditionType> operatorTypes;
        private ConditionType type;
        private ValueSource source;
        private Operator operator;
        /**
         * Runtime shape depends on type: COMPOSITE holds an unmodifiable List of Condition with
         * null placeholders, LIST an unmodifiable List of String, Number or null, SET an
         * unmodifiable Set of String, MAP an unmodifiable map with String keys, and VALUE or
         * ATTRIBUTE a String, a Number or null.
         */
        private Object value;
        private ApptimizeContext context;
        private static final String tag = Condition.class.getSimpleName();
        /**
         * Pattern whose successive matches compareVersions parses as integers.
         */
        private static final Pattern digitPattern = Pattern.compile(decode(""));

    static 
    {
        // Filled once here and only read afterwards, through typeFor.
        operatorTypes = new HashMap<Operator, ConditionType>();
        operatorTypes.put(Operator.EQUALS, ConditionType.VALUE);
        operatorTypes.put(Operator.NOT_EQUALS, ConditionType.VALUE);
        operatorTypes.put(Operator.MATCHES, ConditionType.VALUE);
        operatorTypes.put(Operator.NOT_MATCHES, ConditionType.VALUE);
        operatorTypes.put(Operator.GREATER_THAN, ConditionType.VALUE);
        operatorTypes.put(Operator.GREATER_OR_EQUAL, ConditionType.VALUE);
        operatorTypes.put(Operator.LESS_THAN, ConditionType.VALUE);
        operatorTypes.put(Operator.LESS_OR_EQUAL, ConditionType.VALUE);
        operatorTypes.put(Operator.IS_TRUE, ConditionType.VALUE);
        operatorTypes.put(Operator.MATCHES_ANY, ConditionType.MAP);
        operatorTypes.put(Operator.IN, ConditionType.LIST);
        operatorTypes.put(Operator.NOT_IN, ConditionType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ConditionType.SET);
        operatorTypes.put(Operator.AND, ConditionType.COMPOSITE);
        operatorTypes.put(Operator.OR, ConditionType.COMPOSITE);
        operatorTypes.put(Operator.NOT, ConditionType.COMPOSITE);
        operatorTypes.put(Operator.RESULT_IS_NULL, ConditionType.COMPOSITE);
        operatorTypes.put(Operator.RESULT_IS_NOT_NULL, ConditionType.COMPOSITE);
        operatorTypes.put(Operator.VALUE_IS_NULL, ConditionType.ATTRIBUTE);
        operatorTypes.put(Operator.VALUE_IS_NOT_NULL, ConditionType.ATTRIBUTE);
        operatorTypes.put(Operator.KEY_EXISTS, ConditionType.ATTRIBUTE);
        operatorTypes.put(Operator.KEY_NOT_EXISTS, ConditionType.ATTRIBUTE);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ConditionType.ATTRIBUTE);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ConditionType.ATTRIBUTE);
    }

    /**
     * Stores the already parsed parts as given; all validation happens in fromJson before this is
     * called.
     */
    private Condition(ConditionType type, ValueSource source, Operator operator, Object value, ApptimizeContext context) {
        super();

        this.type = type;
        this.source = source;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    /**
     * Reads the source, then the operator, then a value shaped by the operator's type, and only at
     * the end checks that at most one source key was present. A JSONException raised while reading
     * the value is therefore thrown before the source-count check.
     */
    public static Condition fromJson(JSONObject json, ApptimizeContext config) throws JSONException {
        ValueSource source = null;
        // Each source key is read with a null default, so an absent key leaves source as it was; a
        // later key that is present overwrites an earlier one, but the count check below rejects
        // any input with more than one.
        String constant = json.optString(Condition.strings[80], null);
        if(constant != null) {
            source = new ConstSource(constant);
        }

        String paramName = json.optString(Condition.strings[70], null);
        if(paramName != null) {
            source = new ParamSource(paramName);
        }

        String eventName = json.optString(Condition.strings[82], null);
        if(eventName != null) {
            source = new CustomEventSource(eventName);
        }

        String expression = json.optString(Condition.strings[79], null);
        if(expression != null) {
            source = new ExpressionSource(expression, config);
        }

        String attributeName = json.optString(Condition.strings[84], null);
        if(attributeName != null) {
            source = new AttributeSource(attributeName);
        }

        // An unrecognized operator name is logged by parseOperator and yields UNKNOWN, which
        // typeFor maps to ConditionType.UNKNOWN, landing in the final else branch below.
        Operator operator = Condition.parseOperator(json.optString(Condition.strings[76]));
        ConditionType type = Condition.typeFor(operator);
        Object value = null;
        // Composite children are parsed recursively with the same config, so nested AND, OR and
        // NOT trees are built depth first.
        if(type == ConditionType.COMPOSITE) {
            JSONArray array = json.optJSONArray(Condition.strings[78]);
            List<Condition> children = null;
            if(array == null) {
                if(Condition.guard != 0) {
                    NamedRunnable.finishedCount++;
                }
            }
            else {
                children = new ArrayList<Condition>();
                int index = 0;
                do {
                    if(index == array.length()) {
                        break;
                    }

                    // A child that fails to parse, including a JSON null entry that getJSONObject
                    // rejects, is stored as a null placeholder so indexes still match the input;
                    // evaluateComposite treats such a child as an undetermined result.
                    try {
                        children.add(Condition.fromJson(array.getJSONObject(index), config));
                    }
                    catch(Exception e) {
                        children.add(null);
                    }

                    ++index;
                }
                while(Condition.guard == 0);

                children = Collections.unmodifiableList(children);
            }

            // When the children key is absent, value stays null and evaluateComposite returns null
            // for this condition.
            value = children;
        }
        else if(type == ConditionType.LIST) {
            JSONArray array = json.optJSONArray(Condition.strings[77]);
            List<Object> items = null;
            if(array != null) {
                items = new ArrayList<Object>();
                int index = 0;
                do {
                    if(index == array.length()) {
                        break;
                    }

                    // Only strings and numbers survive; JSON null, booleans and nested objects all
                    // become null entries, which make an IN or NOT_IN result null unless a later
                    // entry matches.
                    if(array.isNull(index)) {
                        items.add(null);
                    }
                    else {
                        Object item = array.get(index);
                        if((item instanceof String) || (item instanceof Number)) {
                            items.add(array.get(index));
                        }
                        else {
                            items.add(null);
                        }
                    }

                    ++index;
                }
                while(Condition.guard == 0);

                items = Collections.unmodifiableList(items);
            }

            value = items;
        }
        else if((type == ConditionType.SET) && (operator == Operator.INTERSECTS)) {
            JSONArray array = json.optJSONArray(Condition.strings[73]);
            Set<String> elements = null;
            if(array != null) {
                elements = new HashSet<String>();
                int index = 0;
                do {
                    if(index == array.length()) {
                        break;
                    }

                    if(array.isNull(index)) {
                        elements.add(null);
                    }
                    else {
                        Object item = array.get(index);
                        if(item instanceof String) {
                            elements.add((String)array.get(index));
                        }
                        else if((item instanceof Integer) || (item instanceof Number)) {
                            // A number is stored by its text, so JSON 7 becomes "7" and 7.5
                            // becomes "7.5"; an actual set holding the Integer 7 would not
                            // intersect with it.
                            elements.add(array.get(index).toString());
                        }
                        else {
                            elements.add(null);
                        }
                    }

                    ++index;
                }
                while(Condition.guard == 0);

                elements = Collections.unmodifiableSet(elements);
            }

            value = elements;
        }
        else if((type == ConditionType.MAP) && (operator == Operator.MATCHES_ANY)) {
            // Only String keys are kept from the converted map. An absent key leaves value null,
            // and evaluateMap then returns null.
            JSONObject object = json.optJSONObject(Condition.strings[83]);
            if(object != null) {
                value = Collections.unmodifiableMap(GeneralUtils.filterByKeyType(JsonUtil.toMap(object), String.class));
            }
        }
        else if(type == ConditionType.VALUE || type == ConditionType.ATTRIBUTE) {
            if(!json.isNull(Condition.strings[71])) {
                value = json.get(Condition.strings[74]);
                if(!(value instanceof String) && !(value instanceof Number)) {
                    value = null;
                }
            }
        }
        else {
            // Reached only for ConditionType.UNKNOWN. The raw JSON value is kept so toJson can
            // write it back, but evaluate never uses it.
            ApptimizeLogger.logWarning(Condition.tag, Condition.strings[72]);
            value = json.opt(Condition.strings[75]);
        }

        // More than one source key means the source chosen above would silently depend on key
        // order, so such input is rejected instead.
        if(GeneralUtils.countNonNull(constant, paramName, eventName, expression, attributeName) > 1) {
            throw new JSONException(Condition.strings[81]);
        }

        return new Condition(type, source, operator, value, config);
    }

    /**
     * Inverse of fromJson: the source writes its own key, then the operator is written by name and
     * the value under the key that matches the type. A null value writes no value key at all.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if(this.source != null) {
            this.source.writeJson(json);
        }

        json.put(Condition.strings[30], Condition.operatorName(this.operator));
        if(this.value != null) {
            if(this.type == ConditionType.COMPOSITE) {
                JSONArray array = new JSONArray();
                for(Condition child : (List<Condition>)this.value) {
                    if(child == null) {
                        // JSON null keeps the placeholder's position, and re-parsing that entry
                        // with fromJson turns it back into a null child.
                        array.put(JSONObject.NULL);
                    }
                    else {
                        array.put(child.toJson());
                    }

                    if(Condition.guard != 0) {
                        break;
                    }
                }

                json.put(Condition.strings[32], array);
            }
            else if(this.type == ConditionType.LIST) {
                JSONArray array = new JSONArray();
                for(Object item : (List<?>)this.value) {
                    array.put(item);
                    if(Condition.guard != 0) {
                        break;
                    }
                }

                json.put(Condition.strings[29], array);
            }
            else if(this.type == ConditionType.SET) {
                JSONArray array = new JSONArray();
                for(Object element : (Set<?>)this.value) {
                    array.put(element);
                    if(Condition.guard != 0) {
                        break;
                    }
                }

                json.put(Condition.strings[27], array);
            }
            else if(this.type == ConditionType.MAP && this.operator == Operator.MATCHES_ANY) {
                // The map was filtered to String keys when parsed, so it converts directly to a
                // JSONObject.
                json.put(Condition.strings[28], new JSONObject((Map)this.value));
            }
            else {
                // Covers VALUE, ATTRIBUTE and UNKNOWN, whose values are a single String or Number
                // or the raw JSON kept for UNKNOWN.
                json.put(Condition.strings[31], this.value);
            }
        }

        return json;
    }

    /**
     * Elements are serialized in list order and must be non-null, because toJson is called on each
     * one.
     */
    public static JSONArray listToJson(List<Condition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        for(Condition condition : conditions) {
            array.put(condition.toJson());
            if(Condition.guard != 0) {
                break;
            }
        }

        return array;
    }

    /**
     * Only VALUE and LIST conditions report their current input; all others return null, which
     * toJsonArray skips. Fetching the value may call the source's onValueMissing hook.
     */
    public JSONObject toJsonWith(Evaluation context) throws JSONException {
        if(this.type != ConditionType.VALUE && this.type != ConditionType.LIST) {
            return null;
        }

        JSONObject json = this.toJson();
        json.put(Condition.strings[23], this.fetchValue(context));
        return json;
    }

    /**
     * Only a definite true counts, so false and null results are both excluded. Condition does not
     * override equals, so the set holds instances by identity.
     */
    public static Set<Condition> selectMatching(List<Condition> conditions, Evaluation context) {
        Set<Condition> matching = new HashSet<Condition>();
        for(Condition condition : conditions) {
            Boolean result = condition.evaluate(context);
            if(result != null && result) {
                matching.add(condition);
            }

            if(Condition.guard != 0) {
                break;
            }
        }

        return matching;
    }

    /**
     * Each condition is evaluated once, inside selectMatching; anything without a definite true
     * result, including null results, ends up in the returned set.
     */
    public static Set<Condition> selectNotMatching(List<Condition> conditions, Evaluation context) {
        Set<Condition> notMatching = new HashSet<Condition>(conditions);
        notMatching.removeAll(Condition.selectMatching(conditions, context));
        return notMatching;
    }

    /**
     * Conditions for which toJsonWith returns null are left out, so the array can be shorter than
     * the input collection.
     */
    public static JSONArray toJsonArray(Collection<Condition> conditions, Evaluation context) throws JSONException {
        JSONArray array = new JSONArray();
        for(Condition condition : conditions) {
            JSONObject json = condition.toJsonWith(context);
            if(json != null) {
                array.put(json);
            }

            if(Condition.guard != 0) {
                break;
            }
        }

        return array;
    }

    /**
     * Returns true, false, or null when the condition is malformed or its input is missing.
     * Callers such as selectMatching treat null as not matching.
     */
    public Boolean evaluate(Evaluation context) {
        if(this.type == ConditionType.UNKNOWN) {
            ApptimizeLogger.logWarning(Condition.tag, Condition.strings[61]);
            return null;
        }

        if(this.type == ConditionType.VALUE || (this.type == ConditionType.LIST) || (this.type == ConditionType.MAP) || (this.type == ConditionType.SET)) {
            if(this.source == null) {
                ApptimizeLogger.logError(Condition.tag, Condition.strings[59]);
                return null;
            }

            // Asked before the value is fetched; when true, string comparisons in compareValues
            // and evaluateList go through compareVersions instead of case-insensitive equality.
            boolean versionCompare = this.source.isVersion(context);
            Object actual = this.fetchValue(context);
            // A missing input makes the condition undetermined for all four types, so IN and
            // NOT_IN both give null rather than opposite answers.
            if(actual == null) {
                return null;
            }

            if(this.type == ConditionType.VALUE) {
                return this.evaluateValue(actual, versionCompare);
            }

            if(this.type == ConditionType.LIST) {
                return this.evaluateList(actual, versionCompare);
            }

            if(this.type == ConditionType.SET) {
                return this.evaluateSet(actual);
            }

            // Only MAP can remain at this point, because the enclosing check admits four types and
            // the other three returned above.
            return this.evaluateMap(actual);
        }

        if(this.type == ConditionType.COMPOSITE) {
            return this.evaluateComposite(context);
        }

        if(this.type == ConditionType.ATTRIBUTE) {
            // Attribute conditions ignore the source and check the device info, using the stored
            // value as the attribute key.
            return this.evaluateAttribute(context.getDeviceInfo());
        }

        ApptimizeLogger.logError(Condition.tag, Condition.strings[60] + this.type);
        return null;
    }

    /**
     * evaluate only calls this for VALUE; any other type reaching it is a programming error and
     * throws.
     */
    private Boolean evaluateValue(Object actual, boolean versionCompare) {
        if(this.type == ConditionType.VALUE) {
            if(actual == null) {
                ApptimizeLogger.logWarning(Condition.tag, Condition.strings[56]);
                return null;
            }

            return Condition.compareValues(actual, this.operator, this.value, versionCompare);
        }

        throw new IllegalStateException();
    }

    /**
     * Coerces mixed String and Number pairs toward numbers, then compares strings, numbers or
     * booleans. Any pairing it cannot reconcile is logged and yields null.
     */
    private static Boolean compareValues(Object actual, Operator operator, Object expected, boolean versionCompare) {
        if(actual == null) {
            return null;
        }

        // Example: actual Integer 3 with expected "3.0" turns expected into 3.0, which then
        // compares equal. With expected "abc" the parse fails, expected stays a String, and the
        // Number branch below returns null.
        if((actual instanceof Number) && (expected instanceof String)) {
            try {
                expected = Double.valueOf(Double.parseDouble((String)expected));
            }
            catch(NumberFormatException ignored) {
            }
        }

        // Example: actual "2.5" with expected 3 becomes 2.5, so LESS_THAN gives true. An
        // unparseable string stays a String and is rejected by the mismatch check below.
        if((actual instanceof String) && (expected instanceof Number)) {
            try {
                actual = Double.valueOf(Double.parseDouble((String)actual));
            }
            catch(NumberFormatException ignored) {
            }
        }

        if(actual instanceof String) {
            if(expected == null) {
                ApptimizeLogger.logInfo(Condition.tag, Condition.strings[7]);
                return null;
            }

            if(!(expected instanceof String)) {
                ApptimizeLogger.logInfo(Condition.tag, Condition.strings[11] + expected + Condition.strings[16] + expected.getClass() + Condition.strings[6]);
                return null;
            }

            return Condition.compareStrings((String)actual, operator, (String)expected, versionCompare);
        }

        if(actual instanceof Number) {
            if(expected == null) {
                ApptimizeLogger.logInfo(Condition.tag, Condition.strings[12]);
                return null;
            }

            if(!(expected instanceof Number)) {
                ApptimizeLogger.logInfo(Condition.tag, Condition.strings[9] + expected + Condition.strings[8] + expected.getClass() + Condition.strings[10]);
                return null;
            }

            return Condition.compareNumbers(((Number)actual).doubleValue(), operator, ((Number)expected).doubleValue());
        }

        // A boolean without an expected value is read as it is
        if((actual instanceof Boolean) && expected == null && operator == Operator.IS_TRUE) {
            return (Boolean)actual;
        }

        // Any actual that is not a String, Number or Boolean, such as a list, cannot be compared
        // and yields null.
        if(!(actual instanceof Boolean)) {
            return null;
        }

        if(!(expected instanceof String)) {
            return null;
        }

        // Expected text must equal one of two table entries to become true or false; any other
        // text is logged and yields null.
        if(!expected.equals(Condition.strings[13]) || (Condition.guard != 0)) {
            if(!expected.equals(Condition.strings[15]) || (Condition.guard != 0)) {
                ApptimizeLogger.logInfo(Condition.tag, Condition.strings[14] + expected);
                return null;
            }
            else {
                expected = Boolean.valueOf(false);
            }
        }
        else {
            expected = Boolean.valueOf(true);
        }

        return Condition.compareBooleans(((Boolean)actual).booleanValue(), operator, ((Boolean)expected).booleanValue());
    }

    /**
     * Booleans support only EQUALS; every other operator is logged and yields null.
     */
    private static Boolean compareBooleans(boolean actual, Operator operator, boolean expected) {
        ApptimizeLogger.logDebug(Condition.tag, Condition.strings[36] + Condition.operatorName(operator) + Condition.strings[35] + actual + Condition.strings[33] + expected);
        if(operator == Operator.EQUALS) {
            return Boolean.valueOf(actual == expected);
        }

        ApptimizeLogger.logInfo(Condition.tag, Condition.strings[34] + operator);
        return null;
    }

    /**
     * Compares within a tolerance of 1e-8. Example: 0.1 + 0.2 is 0.30000000000000004, giving a
     * difference of about 4e-17 against 0.3, so EQUALS, GREATER_OR_EQUAL and LESS_OR_EQUAL are
     * true while GREATER_THAN and LESS_THAN are false.
     */
    private static Boolean compareNumbers(double actual, Operator operator, double expected) {
        ApptimizeLogger.logDebug(Condition.tag, Condition.strings[25] + Condition.operatorName(operator) + Condition.strings[26] + actual + Condition.strings[24] + expected);
        double difference = actual - expected;
        double epsilon = 0.00000001;
        if(operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(difference) < epsilon);
        }

        if(operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(difference) > epsilon);
        }

        if(operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(difference > epsilon);
        }

        if(operator == Operator.GREATER_OR_EQUAL) {
            return Boolean.valueOf(difference > -epsilon);
        }

        if(operator == Operator.LESS_THAN) {
            return Boolean.valueOf(difference < -epsilon);
        }

        // Operators outside the six comparisons, such as MATCHES applied to numbers, give null.
        if(operator != Operator.LESS_OR_EQUAL) {
            return null;
        }

        return Boolean.valueOf(difference < epsilon);
    }

    /**
     * MATCHES and NOT_MATCHES work the same way in either mode. Otherwise versionCompare decides
     * between case-insensitive equality and ordered version comparison.
     */
    private static Boolean compareStrings(String actual, Operator operator, String expected, boolean versionCompare) {
        ApptimizeLogger.logDebug(Condition.tag, Condition.strings[52] + Condition.operatorName(operator) + Condition.strings[50] + actual + Condition.strings[51] + expected);
        if(operator == Operator.MATCHES) {
            return Condition.matchesRegex(actual, expected);
        }

        if(operator == Operator.NOT_MATCHES) {
            Boolean matches = Condition.matchesRegex(actual, expected);
            // An invalid regex leaves the result undetermined instead of counting as a non-match.
            if(matches == null) {
                return null;
            }

            return Boolean.valueOf(!matches);
        }

        // Plain strings support only equality: "ABC" EQUALS "abc" is true, while GREATER_THAN or
        // any other ordering gives null.
        if(!versionCompare) {
            if(operator == Operator.EQUALS) {
                return Boolean.valueOf(actual.toLowerCase().equals(expected.toLowerCase()));
            }

            if(operator != Operator.NOT_EQUALS) {
                return null;
            }

            return Boolean.valueOf(!actual.toLowerCase().equals(expected.toLowerCase()));
        }

        // compareVersions throws NumberFormatException when a numeric part does not fit in an int;
        // that is logged here and the result becomes null.
        try {
            if(operator == Operator.EQUALS) {
                return Boolean.valueOf(Condition.compareVersions(actual, expected) == 0);
            }

            if(operator == Operator.NOT_EQUALS) {
                return Boolean.valueOf(Condition.compareVersions(actual, expected) != 0);
            }

            if(operator == Operator.GREATER_THAN) {
                return Boolean.valueOf(Condition.compareVersions(actual, expected) > 0);
            }

            if(operator == Operator.GREATER_OR_EQUAL) {
                return Boolean.valueOf(Condition.compareVersions(actual, expected) >= 0);
            }

            if(operator == Operator.LESS_THAN) {
                return Boolean.valueOf(Condition.compareVersions(actual, expected) < 0);
            }

            if(operator != Operator.LESS_OR_EQUAL) {
                return null;
            }

            return Boolean.valueOf(Condition.compareVersions(actual, expected) <= 0);
        }
        catch(NumberFormatException e) {
            ApptimizeLogger.logErrorWithThrowable(Condition.tag, Condition.strings[49], e);
            return null;
        }
    }

    /**
     * Case-insensitive and anchored to the whole input: pattern "ab" against "xaby" is false,
     * against "AB" true. The pattern is compiled again on every call.
     */
    private static Boolean matchesRegex(String input, String regex) {
        try {
            return Boolean.valueOf(Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input).matches());
        }
        catch(PatternSyntaxException e) {
            ApptimizeLogger.logVerbose(Condition.tag, Condition.strings[17] + regex);
            return null;
        }
    }

    /**
     * Walks the composite tree depth first, skipping null placeholders, and adds one resolved URL
     * per leaf that has an attribute source.
     */
    private void collectKeys(Set<String> keys, Evaluation context) throws ConfigException, MalformedURLException, UnsupportedEncodingException {
        if(this.value != null) {
            if(this.type == ConditionType.COMPOSITE) {
                for(Condition child : (List<Condition>)this.value) {
                    if(child != null) {
                        child.collectKeys(keys, context);
                    }

                    if(Condition.guard != 0) {
                        break;
                    }
                }

                return;
            }
        }

        // A composite whose children list is null also reaches here and resolves itself like a
        // leaf. A null or empty URL is not added.
        String key = this.resolveName(context);
        if(key == null || "".compareTo(key) == 0) {
            return;
        }

        keys.add(key);
    }

    /**
     * Only attribute-sourced conditions produce a name. The attribute name selects a URL template
     * from the settings map, and the template is filled from the context's URL parameters and
     * sequence number.
     */
    private String resolveName(Evaluation context) throws ConfigException, MalformedURLException, UnsupportedEncodingException {
        if(!(this.source instanceof AttributeSource)) {
            return null;
        }

        String template = null;
        String name = ((AttributeSource)this.source).name;
        if(name != null) {
            template = (String)context.getSettings().get(name);
        }

        // A missing or null template throws, which aborts getKeys for the whole tree rather than
        // skipping this leaf.
        if(template == null) {
            throw new ConfigException(Condition.strings[2]);
        }

        return Condition.buildUrl(template, context.getUrlParameters(), context.getSequenceNumber());
    }

    /**
     * Returns null when the template names a parameter that is absent from the map. Otherwise the
     * filled text must parse as a URL, and the sequence number is appended as one more query
     * parameter.
     */
    public static String buildUrl(String template, Map<String, Object> parameters, int number) throws MalformedURLException, UnsupportedEncodingException {
        String filled = Condition.fillTemplate(template, parameters);
        if(filled == null) {
            return null;
        }

        // The number is sent as its decimal text, so 42 becomes "42" before URL encoding.
        return Condition.appendParams(new URL(filled), Condition.strings[22], Integer.toString(number)).toString();
    }

    // Replaces each placeholder with the URL-encoded parameter of the same name; null if one is missing
    static String fillTemplate(String template, Map<String, Object> parameters) throws UnsupportedEncodingException {
        String result = template;
        // Compiled on every call; group 1 of each match is the parameter name looked up in the
        // map.
        Pattern pattern = Pattern.compile(Condition.strings[1]);
        Matcher matcher = pattern.matcher(result);
        while(matcher.find()) {
            Object parameter = parameters.get(matcher.group(1));
            if(parameter == null) {
                return null;
            }

            String encoded = URLEncoder.encode(parameter.toString(), Condition.strings[0]);
            result = matcher.replaceFirst(encoded);
            // The replaced match started at matcher.start(), so adding the encoded length points
            // just past the inserted text.
            int searchStart = matcher.start() + encoded.length();
            matcher = pattern.matcher(result);
            // Restricting the region stops the next find from scanning text that was just
            // inserted, so an inserted value is never itself treated as a placeholder.
            matcher.region(searchStart, result.length());
            if(Condition.guard != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Picks one separator when the URL already has a non-empty query and another otherwise,
     * URL-encodes both name and value, and builds a new URL from the joined text.
     */
    static URL appendParams(URL url, String name, String value) throws MalformedURLException, UnsupportedEncodingException {
        String separator;
        String query = url.getQuery();
        if(query != null && query.length() != 0) {
            separator = "";
        }
        else {
            separator = "";
        }

        String suffix = separator + URLEncoder.encode(name.toString(), Condition.strings[66]) + "" + URLEncoder.encode(value.toString(), Condition.strings[67]);
        return new URL(url.toString() + suffix);
    }

    /**
     * Builds a fresh set on each call, so identical URLs from different leaves appear once.
     */
    public Set<String> getKeys(Evaluation context) throws ConfigException, MalformedURLException, UnsupportedEncodingException {
        Set<String> keys = new HashSet<String>();
        this.collectKeys(keys, context);
        return keys;
    }

    // Compares the numeric parts of two version strings one by one
    static int compareVersions(String first, String second) {
        Matcher firstMatcher = Condition.digitPattern.matcher(first);
        Matcher secondMatcher = Condition.digitPattern.matcher(second);
        boolean firstFound = true;
        boolean secondFound = true;
        // The loop runs until both strings run out of matches, and a side that has run out
        // contributes 0. Example: matches 1 and 10 against 1 and 9 return 1 at the second part;
        // matches 1 and 2 against 1, 2 and 0 return 0.
        while(firstFound || secondFound) {
            int firstPart = 0;
            firstFound = firstMatcher.find();
            if(firstFound) {
                // Integer.parseInt throws NumberFormatException for a part beyond the int range;
                // compareStrings catches it.
                firstPart = Integer.parseInt(firstMatcher.group());
            }

            int secondPart = 0;
            secondFound = secondMatcher.find();
            if(secondFound) {
                secondPart = Integer.parseInt(secondMatcher.group());
            }

            if(firstPart < secondPart) {
                return -1;
            }

            if(firstPart > secondPart) {
                return 1;
            }

            if(Condition.guard != 0) {
                break;
            }
        }

        return 0;
    }

    /**
     * Starts from false and scans the expected entries. A match sets true and stops the scan,
     * while a null entry or an undetermined comparison sets null and the scan continues. Example:
     * actual "a" in [null, "a"] gives true; in [null, "b"] it gives null.
     */
    private Boolean evaluateList(Object actual, boolean versionCompare) {
        if(this.type == ConditionType.LIST) {
            if(this.value == null) {
                return null;
            }

            List<?> items = (List<?>)this.value;
            if(actual == null) {
                ApptimizeLogger.logWarning(Condition.tag, Condition.strings[48]);
                return null;
            }

            ApptimizeLogger.logDebug(Condition.tag, Condition.strings[46] + Condition.operatorName(this.operator) + Condition.strings[44] + actual + Condition.strings[42] + items);
            Boolean result = Boolean.valueOf(false);
            for(Object item : items) {
                if(item == null) {
                    result = null;
                    ApptimizeLogger.logDebug(Condition.tag, Condition.strings[41] + actual + Condition.strings[47]);
                    continue;
                }

                // Exact equals is checked first. compareValues below also catches cross-type and
                // case differences, so actual 5 matches entry "5" and actual "ABC" matches entry
                // "abc".
                if(actual.equals(item)) {
                    result = Boolean.valueOf(true);
                    ApptimizeLogger.logDebug(Condition.tag, Condition.strings[43] + actual + Condition.strings[45] + item);
                    if(Condition.guard == 0) {
                        break;
                    }
                }

                // Uses the same coercion and version rules as a single VALUE comparison with
                // EQUALS.
                Boolean matches = Condition.compareValues(actual, Operator.EQUALS, item, versionCompare);
                if(matches == null) {
                    result = null;
                    continue;
                }

                if(matches) {
                    result = Boolean.valueOf(true);
                    if(Condition.guard == 0) {
                        break;
                    }
                }

                if(Condition.guard != 0) {
                    break;
                }
            }

            // NOT_IN only inverts a definite result; an undetermined scan stays null for both IN
            // and NOT_IN.
            if(result == null) {
                return null;
            }

            if(this.operator == Operator.NOT_IN) {
                return Boolean.valueOf(!result);
            }

            if(this.operator == Operator.IN) {
                return result;
            }

            return null;
        }

        throw new IllegalStateException();
    }

    /**
     * The fetched value must be a Set. Example: expected {"a", "b"} against actual {"b", "c"}
     * shares "b" and gives true; an empty expected set always gives false.
     */
    private Boolean evaluateSet(Object actual) {
        if(this.type == ConditionType.SET) {
            if(this.value == null) {
                return null;
            }

            Set<?> expected = (Set<?>)this.value;
            if(actual == null) {
                ApptimizeLogger.logWarning(Condition.tag, Condition.strings[19]);
                return null;
            }

            ApptimizeLogger.logDebug(Condition.tag, Condition.strings[18] + Condition.operatorName(this.operator) + Condition.strings[20] + actual + Condition.strings[21] + expected);
            Set<?> actualSet = (Set<?>)actual;
            Set<Object> common = new HashSet<Object>(expected);
            common.retainAll(actualSet);
            return new Boolean(!common.isEmpty());
        }

        throw new IllegalStateException();
    }

    /**
     * Only MATCHES_ANY is supported, and the fetched value must be a List of Maps. The first
     * record whose comparison with the expected record is 0 or more gives true; an empty list
     * gives false.
     */
    private Boolean evaluateMap(Object actual) {
        if(this.type == ConditionType.MAP) {
            if(this.operator != Operator.MATCHES_ANY) {
                ApptimizeLogger.logError(Condition.tag, Condition.strings[86] + this.operator);
                return null;
            }

            if(this.value == null) {
                return null;
            }

            Map expected = (Map)this.value;
            List<Map> records = (List<Map>)actual;
            if(actual == null) {
                ApptimizeLogger.logWarning(Condition.tag, Condition.strings[88]);
                return null;
            }

            ApptimizeLogger.logDebug(Condition.tag, Condition.strings[85] + Condition.operatorName(this.operator) + Condition.strings[89] + actual + Condition.strings[87] + expected);
            EventRecord expectedRecord = new EventRecord(expected);
            for(Map record : records) {
                // A fresh MatchContext is created for each record.
                if(expectedRecord.compare(new EventRecord(record), new MatchContext()) >= 0) {
                    return Boolean.valueOf(true);
                }

                if(Condition.guard != 0) {
                    break;
                }
            }

            return Boolean.valueOf(false);
        }

        throw new IllegalStateException();
    }

    /**
     * Combines child results with three-valued logic. An empty child list is logged and yields
     * null, as does a missing list.
     */
    private Boolean evaluateComposite(Evaluation context) {
        if(this.type == ConditionType.COMPOSITE) {
            if(this.value == null) {
                return null;
            }

            List<Condition> children = (List<Condition>)this.value;
            if(children.size() < 1) {
                ApptimizeLogger.logInfo(Condition.tag, Condition.strings[63]);
                return null;
            }

            // A definite false wins immediately, and null only holds if no false follows. Example:
            // [true, null, true] gives null, [null, false] gives false, and [true, true] gives
            // true.
            if(this.operator == Operator.AND) {
                Boolean result = Boolean.valueOf(true);
                for(Condition child : children) {
                    if(child == null) {
                        result = null;
                        continue;
                    }

                    Boolean childResult = child.evaluate(context);
                    if(childResult == null) {
                        result = null;
                        continue;
                    }

                    if(!childResult) {
                        result = Boolean.valueOf(false);
                        if(Condition.guard == 0) {
                            return result;
                        }
                    }

                    if(Condition.guard != 0) {
                        return result;
                    }
                }

                return result;
            }

            // Mirror of AND: a definite true wins immediately. Example: [false, null] gives null,
            // [null, true] gives true, and [false, false] gives false.
            if(this.operator == Operator.OR) {
                Boolean result = Boolean.valueOf(false);
                for(Condition child : children) {
                    if(child == null) {
                        result = null;
                        continue;
                    }

                    Boolean childResult = child.evaluate(context);
                    if(childResult == null) {
                        result = null;
                        continue;
                    }

                    if(childResult) {
                        result = Boolean.valueOf(true);
                        if(Condition.guard == 0) {
                            return result;
                        }
                    }

                    if(Condition.guard != 0) {
                        return result;
                    }
                }

                return result;
            }

            // NOT requires exactly one child and passes an undetermined result through as null.
            if(this.operator == Operator.NOT) {
                if(children.size() != 1) {
                    ApptimizeLogger.logError(Condition.tag, Condition.strings[64]);
                    return null;
                }

                Condition child = children.get(0);
                if(child == null) {
                    return null;
                }

                Boolean childResult = child.evaluate(context);
                if(childResult == null) {
                    return null;
                }

                return Boolean.valueOf(!childResult);
            }

            // These operators turn undeterminedness into an answer: with one child they never
            // return null. Example: a child yielding null makes RESULT_IS_NULL true and
            // RESULT_IS_NOT_NULL false.
            if((this.operator == Operator.RESULT_IS_NULL) || (this.operator == Operator.RESULT_IS_NOT_NULL)) {
                if(children.size() != 1) {
                    ApptimizeLogger.logError(Condition.tag, Condition.strings[62] + Condition.operatorName(this.operator) + Condition.strings[65]);
                    return null;
                }

                Condition child = children.get(0);
                if(child == null) {
                    return Boolean.valueOf(this.operator == Operator.RESULT_IS_NULL);
                }

                Boolean childResult = child.evaluate(context);
                if(childResult == null) {
                    return Boolean.valueOf(this.operator == Operator.RESULT_IS_NULL);
                }

                return Boolean.valueOf(this.operator != Operator.RESULT_IS_NULL);
            }

            return null;
        }

        throw new IllegalStateException();
    }

    /**
     * The stored value is used as an attribute key or operator name, not as an expected value.
     * IS_KNOWN_OPERATOR checks whether that text parses as an Operator.
     */
    private Boolean evaluateAttribute(DeviceInfo deviceInfo) {
        if(this.value != null && (this.value instanceof String)) {
            if(this.operator == Operator.VALUE_IS_NULL) {
                return Boolean.valueOf(Condition.lookupValue((String)this.value, deviceInfo) == null);
            }

            if(this.operator == Operator.VALUE_IS_NOT_NULL) {
                return Boolean.valueOf(Condition.lookupValue((String)this.value, deviceInfo) != null);
            }

            if(this.operator == Operator.KEY_EXISTS) {
                return Condition.hasKey((String)this.value, deviceInfo);
            }

            if(this.operator == Operator.KEY_NOT_EXISTS) {
                return Boolean.valueOf(!Condition.hasKey((String)this.value, deviceInfo));
            }

            if(this.operator == Operator.IS_KNOWN_OPERATOR) {
                return Boolean.valueOf(Condition.parseOperator((String)this.value) != Operator.UNKNOWN);
            }

            if(this.operator == Operator.IS_UNKNOWN_OPERATOR) {
                return Boolean.valueOf(Condition.parseOperator((String)this.value) == Operator.UNKNOWN);
            }

            ApptimizeLogger.logInfo(Condition.tag, Condition.strings[39] + Condition.operatorName(this.operator));
            return null;
        }

        // With no String value, which covers null and numbers, every absence-style operator is
        // true and every presence-style operator is false.
        if((this.operator == Operator.VALUE_IS_NULL) || (this.operator == Operator.KEY_NOT_EXISTS) || (this.operator == Operator.IS_UNKNOWN_OPERATOR)) {
            return Boolean.valueOf(true);
        }

        if((this.operator == Operator.VALUE_IS_NOT_NULL) || (this.operator == Operator.KEY_EXISTS) || (this.operator == Operator.IS_KNOWN_OPERATOR)) {
            return Boolean.valueOf(false);
        }

        ApptimizeLogger.logInfo(Condition.tag, Condition.strings[40] + Condition.operatorName(this.operator));
        return null;
    }

    /**
     * Only the four input-driven types may fetch a value. A null result triggers the source's
     * onValueMissing hook on every fetch, not just the first.
     */
    private Object fetchValue(Evaluation context) {
        if((this.type != ConditionType.VALUE) && (this.type != ConditionType.LIST) && (this.type != ConditionType.MAP)) {
            if(this.type != ConditionType.SET) {
                throw new IllegalStateException(Condition.strings[55]);
            }
        }

        if(this.source == null) {
            return null;
        }

        Object fetched = this.source.getValue(context);
        if(fetched == null) {
            this.source.onValueMissing();
        }

        return fetched;
    }

    /**
     * Returns null in three cases: the key is absent, the attribute is null, or the getter throws
     * a RuntimeException. VALUE_IS_NULL is therefore true in all three.
     */
    private static Object lookupValue(String key, DeviceInfo deviceInfo) {
        if(!Condition.hasKey(key, deviceInfo)) {
            return null;
        }

        try {
            Object attribute = deviceInfo.getAttribute(key);
            if(attribute == null) {
                ApptimizeLogger.logInfo(Condition.tag, Condition.strings[3] + key);
            }

            return attribute;
        }
        catch(RuntimeException e) {
            ApptimizeLogger.logErrorWithThrowable(Condition.tag, Condition.strings[5] + key, e);
            ApptimizeLogger.logInfo(Condition.tag, Condition.strings[4] + key);
            return null;
        }
    }

    /**
     * Absence is logged at info level on every check.
     */
    private static boolean hasKey(String key, DeviceInfo deviceInfo) {
        boolean present = deviceInfo.hasAttribute(key);
        if(!present) {
            ApptimizeLogger.logInfo(Condition.tag, Condition.strings[58] + key + Condition.strings[57]);
        }

        return present;
    }

    /**
     * Used both when parsing JSON and by IS_KNOWN_OPERATOR. An unknown name is logged as an error
     * but still returned as UNKNOWN, not thrown.
     */
    static Operator parseOperator(String name) {
        Operator operator = Operator.fromString(name);
        if(operator == Operator.UNKNOWN) {
            ApptimizeLogger.logError(Condition.tag, Condition.strings[53] + name + Condition.strings[54]);
        }

        return operator;
    }

    /**
     * UNKNOWN is logged but still written through toString, so toJson produces output for unknown
     * operators too.
     */
    static String operatorName(Operator operator) {
        if(operator == Operator.UNKNOWN) {
            ApptimizeLogger.logInfo(Condition.tag, Condition.strings[37] + operator + Condition.strings[38]);
        }

        return operator.toString();
    }

    /**
     * Any operator not in the table, UNKNOWN included, yields ConditionType.UNKNOWN after an info
     * log.
     */
    static ConditionType typeFor(Operator operator) {
        if(Condition.operatorTypes.containsKey(operator)) {
            return Condition.operatorTypes.get(operator);
        }

        ApptimizeLogger.logInfo(Condition.tag, Condition.strings[68] + operator + Condition.strings[69]);
        return ConditionType.UNKNOWN;
    }

    /**
     * Rewrites the given array in place and returns that same array.
     */
    private static String[] decode(String[] encoded) {
        for(int index = 0; index < encoded.length; index++) {
            encoded[index] = decode(encoded[index]);
        }

        return encoded;
    }

    // XOR with a five-value key chosen by character position
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for(int position = 0; position < chars.length; position++) {
            int key;
            // Example: position 7 gives 7 % 5 = 2 and uses 78. Applying the same XOR a second time
            // restores the original character.
            switch(position % 5) {
                case 0: {
                    key = 56;
                    break;
                }
                case 1: {
                    key = 37;
                    break;
                }
                case 2: {
                    key = 78;
                    break;
                }
                case 3: {
                    key = 24;
                    break;
                }
                default: {
                    key = 68;
                    break;
                }
            }

            chars[position] = (char)(chars[position] ^ key);
        }

        // Interned, so equal results share a single String instance.
        return new String(chars).intern();
    }
}
