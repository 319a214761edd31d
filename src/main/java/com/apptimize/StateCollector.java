package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class StateCollector extends Visitor {
    final Map<Long, CombinedState> publishedConfigs;
    final Map<Long, CombinedState> allowedExperiments;
    final Set<Long> targetedExperiments;
    final Map<String, ExperimentValue> configs;
    final Map<String, Long> indexes;
    final List<ActiveEnrollment> enrolledExperiments;
    AdPassThroughVisitor tracker;
    BooleanEvaluator evaluator;

    StateCollector(Map<Long, CombinedState> publishedConfigs, Map<Long, CombinedState> allowedExperiments, Set<Long> targetedExperiments, Map<String, ExperimentValue> configs, Map<String, Long> indexes, List<ActiveEnrollment> enrolledExperiments, Context2 context) {
        this.publishedConfigs = publishedConfigs;
        this.allowedExperiments = allowedExperiments;
        this.targetedExperiments = targetedExperiments;
        this.configs = configs;
        this.indexes = indexes;
        this.enrolledExperiments = enrolledExperiments;
    }

    @Override
    public boolean visit(ChildRule rule) {
        if (evaluator.current()) {
            long id = rule.getVariantId();
            CombinedState published = publishedConfigs.get(id);
            allowedExperiments.put(id, published != null ? CombinedState.replaceAd(rule, published) : CombinedState.create(rule));
            targetedExperiments.add(id);
        }
        return true;
    }

    @Override
    public boolean visit(Config config) {
        if (evaluator.current() && tracker.current() != null) {
            if (config instanceof ExperimentValue) {
                ExperimentValue value = (ExperimentValue) config;
                configs.put(value.getKey(), value);
                indexes.put(value.getKey(), tracker.current().getVariantId());
            } else if (config instanceof EnrollmentValue) {
                enrolledExperiments.add(((EnrollmentValue) config).getEnrollment());
            }
        }
        return true;
    }
}
