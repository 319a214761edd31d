/*
 * Turns experiment default values into runtime test variants and collects them into lookup maps.
 * createEntry builds a TestVariant through createSpec, which uses convertValue to turn a
 * ConfigDefaults into Config objects, and pairs it with the trigger's state in a CombinedState.
 * putById stores that entry by reference id, and putByName stores its first value by that value's
 * key. collectByName applies convertValue directly to the defaults of named experiments in a
 * snapshot. A null from conversion means nothing is stored.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantFactory {
    /**
     * Entry 0 prefixes the generated trigger text, and entry 1 is the message for an unrecognised
     * defaults type.
     */
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = new String[] {"", ""};
        STRINGS = new String[encoded.length];
        // Keys cycle by character position modulo 5 through 125, 118, 32, 33 and 102, so the
        // character at index 8 is XORed with 33.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            STRINGS[i] = new String(chars).intern();
        }
    }

    /**
     * A null entry leaves the map untouched; otherwise an existing entry with the same id is
     * replaced.
     */
    public static void putById(final TriggerDef triggerDef, final Map<Long, CombinedState> entries) {
        final long id = triggerDef.reference.getId();
        final CombinedState entry = createEntry(triggerDef);
        if (entry == null) {
            return;
        }
        entries.put(id, entry);
    }

    /**
     * Only an entry whose first config is an ExperimentValue is recorded, under that value's key
     * in both maps. An empty config list, such as a group default with no enrollments, stores
     * nothing.
     */
    public static void putByName(final TriggerDef triggerDef, final Map<String, ExperimentValue> values, final Map<String, Long> ids) {
        final long id = triggerDef.reference.getId();
        final CombinedState entry = createEntry(triggerDef);
        if (entry == null || entry.variantPart.getConfigs().isEmpty()) {
            return;
        }
        final Config firstConfig = entry.variantPart.getConfigs().get(0);
        if (firstConfig instanceof ExperimentValue) {
            final ExperimentValue ev = (ExperimentValue)firstConfig;
            values.put(ev.getKey(), ev);
            ids.put(ev.getKey(), id);
        }
    }

    /**
     * Returns null, rather than throwing, when the string, integer or double value is missing, so
     * callers must check for null; an unrecognised defaults type still throws.
     */
    public static CombinedState createEntry(final TriggerDef triggerDef) {
        final TestVariant spec = createSpec(triggerDef.reference, triggerDef.name);
        if (spec == null) {
            return null;
        }
        return new CombinedState(spec, triggerDef.state);
    }

    private static TestVariant createSpec(final ConfigDefaults defaults, final String key) {
        final long id = defaults.getId();
        // The trigger text is the prefix from STRINGS followed by the decimal id, so id 42 gives
        // the prefix plus "42".
        final String trigger = STRINGS[0] + String.valueOf(id);
        final List<Config> confs = convertValue(defaults, key);
        if (confs == null) {
            return null;
        }
        return new TestVariant(ForceConditions.DEFAULT, RequiredConditions.EMPTY, id, null, key, null, trigger, confs, null, 1, 1);
    }

    /**
     * Dispatches on the concrete defaults type. An override, string, integer or double value
     * becomes a one-element immutable list, and a null string, integer or double value returns
     * null. An override value is wrapped without a null check.
     */
    public static List<Config> convertValue(final ConfigDefaults value, final String key) {
        final int flag = FlowFlags.flag;
        if (value instanceof OverrideDefaults) {
            final OverrideDefaults overrideDefaults = (OverrideDefaults)value;
            return Collections.singletonList(new OverrideValue(key, overrideDefaults.getValue(), false, ForceConditions.DEFAULT, RequiredConditions.EMPTY));
        }
        if (value instanceof StringDefaults) {
            final String stringValue = ((StringDefaults)value).getValue();
            if (stringValue == null) {
                return null;
            }
            return Collections.singletonList(new StringValue(key, stringValue, false, ForceConditions.DEFAULT, RequiredConditions.EMPTY));
        }
        else if (value instanceof IntegerDefaults) {
            final Integer intValue = ((IntegerDefaults)value).getValue();
            if (intValue == null) {
                return null;
            }
            return Collections.singletonList(new IntegerValue(key, intValue, false, ForceConditions.DEFAULT, RequiredConditions.EMPTY));
        }
        else if (value instanceof DoubleDefaults) {
            final Double doubleValue = ((DoubleDefaults)value).getValue();
            if (doubleValue == null) {
                return null;
            }
            return Collections.singletonList(new DoubleValue(key, doubleValue, false, ForceConditions.DEFAULT, RequiredConditions.EMPTY));
        }
        else {
            // A group expands every enrollment of every group, in order, into EnrollmentValue
            // entries. While FlowFlags.flag is zero, groups of 2 and 3 enrollments give five
            // entries, and no enrollments gives an empty list.
            if (value instanceof GroupDefaults) {
                final GroupDefaults groupDefaults = (GroupDefaults)value;
                final List<Config> configs = new ArrayList<Config>();
                for (final EnrollmentGroup group : groupDefaults.getValue()) {
                    for (final ActiveEnrollment activeEnrollment : group.enrollments.items) {
                        configs.add(new EnrollmentValue(activeEnrollment, ForceConditions.DEFAULT, RequiredConditions.EMPTY));
                        if (flag != 0) {
                            break;
                        }
                    }
                    if (flag != 0) {
                        break;
                    }
                }
                return configs;
            }
            // Any other defaults type, including a null value, ends here, because no instanceof
            // test matches.
            throw new IllegalArgumentException(STRINGS[1]);
        }
    }

    /**
     * Returns an empty map unless the snapshot's rule is an ExperimentContainer. An experiment
     * that is not in names, or that has only variants and no default, is skipped; an unsupported
     * defaults type throws out of this method.
     */
    public static Map<String, ExperimentValue> collectByName(final ConfigSnapshot snapshot, final Set<String> names) {
        final int flag = FlowFlags.flag;
        final Map<String, ExperimentValue> ret = new HashMap<String, ExperimentValue>();
        if (snapshot.getRule() instanceof ExperimentContainer) {
            for (final Experiment experiment : ((ExperimentContainer)snapshot.getRule()).getExperiments()) {
                if (names.contains(experiment.getName())) {
                    final ConfigDefaults defaultVariant = experiment.getDefaultVariant();
                    if (defaultVariant != null) {
                        final List<Config> confs = convertValue(defaultVariant, experiment.getName());
                        // A null conversion and an empty list both leave the experiment out of the
                        // result.
                        final Config firstConfig = confs == null || confs.isEmpty() ? null : confs.get(0);
                        if (firstConfig != null && firstConfig instanceof ExperimentValue) {
                            final ExperimentValue ev = (ExperimentValue)firstConfig;
                            ret.put(ev.getKey(), ev);
                        }
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
        }
        return ret;
    }
}
