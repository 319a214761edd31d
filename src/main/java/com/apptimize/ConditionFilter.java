/*
 * Visitor that, for configs whose parent config set is matched, collects experiment values and
 * enrollments. It records each experiment value by its key, along with the set's id, and adds each
 * enrollment to a list. The caller supplies the maps and the list, and they are filled in place.
 * propagator and stateResolver are not set by the constructor and must be assigned before
 * visiting.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

class ConditionFilter extends Visitor {
    final Map<String, ExperimentValue> configs;
    final Map<String, Long> indexes;
    final List<ActiveEnrollment> enrolledExperiments;
    PassThroughVisitor propagator;
    StateResolver stateResolver;

    ConditionFilter(Map<String, ExperimentValue> configs, Map<String, Long> indexes, List<ActiveEnrollment> enrolledExperiments, ApptimizeContext context) {
        this.configs = configs;
        this.indexes = indexes;
        this.enrolledExperiments = enrolledExperiments;
    }

    @Override
    public boolean visit(Config config) {
        ConfigSet parent = propagator.current();
        // Configs with no current parent set, or whose state is not matched, are skipped.
        if (parent != null && stateResolver.isMatched()) {
            record(config, parent.getId());
        }
        return true;
    }

    void record(Config config, long index) {
        if (config instanceof ExperimentValue) {
            ExperimentValue value = (ExperimentValue) config;
            // A later value with the same key overwrites both the stored value and its index.
            configs.put(value.getKey(), value);
            indexes.put(value.getKey(), index);
        } else if (config instanceof EnrollmentValue) {
            enrolledExperiments.add(((EnrollmentValue) config).getEnrollment());
        }
    }
}
