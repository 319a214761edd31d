/*
 * Holds an immutable copy of one resolved configuration: a snapshot, value maps, source ids,
 * experiment ids, keys and active enrollments. notifyChanges compares an old and a new
 * configuration. It looks up each experiment id in the container that the snapshot's rule
 * provides, and reports every old experiment to a listener with a reason. It then reports new or
 * changed experiments through a second callback. selectExperiments, findMatchingNames and
 * getContainer supply the lookups that the comparison relies on.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentConfig {
    private final ConfigSnapshot snapshot;
    private final Set<Long> experimentIds;
    private final Set<String> keys;
    private final Map<String, ExperimentValue> defaultValues;
    private final Map<String, ExperimentValue> variantValues;
    private final Map<String, Long> sourceIds;
    private final List<ActiveEnrollment> experiments;

    public static final String simpleName = ExperimentConfig.class.getSimpleName();

    /**
     * Masked constants used as log tags. They are decoded once, when the class is initialised.
     */
    private static final String[] strings = { decode(""), decode("") };

    // Reverses the XOR masking applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The mask repeats every five characters, so characters 0 and 5 are both XORed with 1,
            // and character 7 is XORed with 64.
            switch (i % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 62;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }

    public ExperimentConfig(
            final ConfigSnapshot snapshot,
            final Map<String, ExperimentValue> variantValues,
            final Map<String, ExperimentValue> defaultValues,
            final Map<String, Long> sourceIds,
            final Set<Long> experimentIds,
            final Set<String> keys,
            final List<ActiveEnrollment> experiments)
    {
        this.snapshot = snapshot;
        // Each collection is copied and then wrapped read-only, so later changes to the caller's
        // maps do not reach this object. The getters hand out these read-only views.
        this.variantValues = Collections.unmodifiableMap(new HashMap<>(variantValues));
        this.defaultValues = Collections.unmodifiableMap(new HashMap<>(defaultValues));
        this.sourceIds = Collections.unmodifiableMap(new HashMap<>(sourceIds));
        this.experimentIds = Collections.unmodifiableSet(new HashSet<>(experimentIds));
        this.keys = Collections.unmodifiableSet(new HashSet<>(keys));
        this.experiments = Collections.unmodifiableList(new ArrayList<>(experiments));
        // Logs the copied enrollment list under the first decoded tag.
        Tracker.logVariants(strings[0], this.experiments);
        if (snapshot == null || variantValues == null || defaultValues == null || sourceIds == null || experimentIds == null || keys == null) {
            throw new NullPointerException();
        }
    }

    public List<ActiveEnrollment> getExperiments() {
        // Every call logs a message before returning the shared read-only list.
        Tracker.logMessage(strings[1]);
        return experiments;
    }

    public ConfigSnapshot getSnapshot() {
        return snapshot;
    }

    public Map<String, ExperimentValue> getVariantValues() {
        return variantValues;
    }

    public Map<String, ExperimentValue> getDefaultValues() {
        return defaultValues;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public Map<String, Long> getSourceIds() {
        return sourceIds;
    }

    public Set<Long> getExperimentIds() {
        return experimentIds;
    }

    /**
     * A missing old or new configuration is treated as empty, so a null old config reports no
     * unenrollments, only new experiments. With no listener, nothing is computed.
     */
    public static void notifyChanges(final ExperimentConfig oldConfig, final ExperimentConfig newConfig, final UnenrollmentListener listener) {
        if (listener == null) {
            return;
        }
        // Get old experiment IDs.
        final Set<Long> oldExperimentIds = new HashSet<>();
        if (oldConfig != null) {
            oldExperimentIds.addAll(oldConfig.getExperimentIds());
        }
        final Set<Long> newExperimentIds = new HashSet<>();
        // Variant ids of every test that the new container defines, whether or not the new config
        // selects them.
        final Set<Long> changedExperimentIds = new HashSet<>();
        if (newConfig != null) {
            newExperimentIds.addAll(newConfig.getExperimentIds());
            final ExperimentContainer newContainer = newConfig.getContainer();
            if (newContainer != null) {
                for (TestVariant experiment : newContainer.getTests()) {
                    changedExperimentIds.add(experiment.getVariantId());
                }
            }
        }
        final List<TestVariant> oldExperiments = oldConfig != null ? oldConfig.selectExperiments(oldExperimentIds) : new ArrayList<TestVariant>();
        final Set<String> newWinnerKeys = newConfig != null ? newConfig.findMatchingNames() : new HashSet<String>();
        final List<TestVariant> stillRelevant = newConfig != null ? newConfig.selectExperiments(newExperimentIds) : new ArrayList<TestVariant>();
        final Set<Long> stoppedExperimentIds = new HashSet<>(oldExperimentIds);
        stoppedExperimentIds.removeAll(newExperimentIds);
        final Set<Long> relevantExperimentIds = new HashSet<>();
        for (final TestVariant experiment : stillRelevant) {
            relevantExperimentIds.add(experiment.getVariantId());
        }
        final Set<Long> changedExperiments = new HashSet<>();
        final Set<Long> unchangedExperiments = new HashSet<>();
        for (final TestVariant oldExperiment : oldExperiments) {
            // Every old experiment is recorded here whatever reason it gets. A later test on this
            // set tells which new experiments were already running.
            unchangedExperiments.add(oldExperiment.getVariantId());
            // Reasons are checked in order. A winning bucket name comes first, then a variant that
            // is absent from the new container, then a variant that the new config still selects.
            // Example: old id 5, new container tests {5,6}, new ids {6}. Experiment 5 is in the
            // container but is not selected, so it gets OTHER.
            if (newWinnerKeys.contains(oldExperiment.getTestName())) {
                listener.onUnenrolled(oldExperiment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            } else if (!changedExperimentIds.contains(oldExperiment.getVariantId())) {
                listener.onUnenrolled(oldExperiment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            } else if (relevantExperimentIds.contains(oldExperiment.getVariantId())) {
                // Here the test id, not the variant id, is looked up among the new ids. If it is
                // present, nothing is reported and the experiment is not marked changed.
                if (newExperimentIds.contains(oldExperiment.getTestId())) {
                    // Parent is still present; nothing to report.
                } else {
                    listener.onUnenrolled(oldExperiment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    changedExperiments.add(oldExperiment.getVariantId());
                }
            } else {
                listener.onUnenrolled(oldExperiment, Apptimize.UnenrollmentReason.OTHER);
            }
        }
        for (final TestVariant experiment : stillRelevant) {
            // In the example, experiment 6 was not in the old set, so it is reported through the
            // one-argument callback. Experiments marked VARIANT_CHANGED above are also reported
            // here a second time.
            if (!unchangedExperiments.contains(experiment.getVariantId()) || changedExperiments.contains(experiment.getVariantId())) {
                listener.onUnenrolled(experiment);
            }
        }
    }

    /**
     * Returns null when there is no snapshot or when its rule is not an ExperimentContainer.
     * Callers treat either case as having no experiments.
     */
    public ExperimentContainer getContainer() {
        final ConfigSnapshot snapshot = getSnapshot();
        if (snapshot == null) {
            return null;
        }
        final Rule rule = snapshot.getRule();
        return rule instanceof ExperimentContainer ? (ExperimentContainer) rule : null;
    }

    /**
     * Ids that the container does not know are skipped silently. A null id set or a missing
     * container gives an empty, modifiable list.
     */
    public List<TestVariant> selectExperiments(final Set<Long> ids) {
        final ArrayList<TestVariant> out = new ArrayList<>();
        if (ids == null) {
            return out;
        }
        final ExperimentContainer container = getContainer();
        if (container == null) {
            return out;
        }
        for (final Long id : ids) {
            final TestVariant experiment = container.getTest(id);
            if (experiment != null) {
                out.add(experiment);
            }
        }
        return out;
    }

    /**
     * Collects the name of every bucket that has at least one config equal to one of this config's
     * default values. Matching uses the collection's contains, so it depends on equals between
     * ExperimentValue and Config.
     */
    public Set<String> findMatchingNames() {
        final Set<String> winnerKeys = new HashSet<>();
        final ExperimentContainer newContainer = getContainer();
        if (newContainer == null) {
            return winnerKeys;
        }
        final Collection<ExperimentValue> selected = getDefaultValues().values();
        for (final Bucket bucket : newContainer.getBuckets()) {
            if (bucket.getConfigs() != null) {
                for (final Config config : bucket.getConfigs()) {
                    if (selected.contains(config)) {
                        // A selected value belongs to this bucket.
                        winnerKeys.add(bucket.getName());
                        // One match is enough to include the bucket, so the rest of its configs
                        // are skipped.
                        break;
                    }
                }
            }
        }
        return winnerKeys;
    }
}
