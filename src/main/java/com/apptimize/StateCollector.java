/*
 * Collects the variants and configs whose conditions hold while a rule tree is walked. Visiting a
 * variant that evaluates true stores its state in allowedExperiments and marks its id as targeted.
 * Visiting a config records it under the variant the tracker currently points at. The evaluator
 * and tracker fields must be assigned before any visit.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class StateCollector extends ConditionFilter {
    final Map<Long, CombinedState> publishedConfigs;
    final Map<Long, CombinedState> allowedExperiments;
    final Set<Long> targetedExperiments;
    VariantPassThroughVisitor tracker;
    BooleanEvaluator evaluator;

    StateCollector(Map<Long, CombinedState> publishedConfigs, Map<Long, CombinedState> allowedExperiments, Set<Long> targetedExperiments, Map<String, ExperimentValue> configs, Map<String, Long> indexes, List<ActiveEnrollment> enrolledExperiments, ApptimizeContext context) {
        super(configs, indexes, enrolledExperiments, context);
        this.publishedConfigs = publishedConfigs;
        this.allowedExperiments = allowedExperiments;
        this.targetedExperiments = targetedExperiments;
    }

    @Override
    public boolean visit(TestVariant rule) {
        if (evaluator.current()) {
            long id = rule.getVariantId();
            CombinedState published = publishedConfigs.get(id);
            // A published entry for the same id keeps its state and only has its variant replaced;
            // without one, a new state is built from the rule alone.
            allowedExperiments.put(id, published != null ? CombinedState.replaceVariant(rule, published) : CombinedState.create(rule));
            targetedExperiments.add(id);
        }
        // Returning true lets the walk continue past this node.
        return true;
    }

    @Override
    public boolean visit(Config config) {
        // Configs outside any tracked variant are skipped.
        if (evaluator.current() && tracker.current() != null) {
            record(config, tracker.current().getVariantId());
        }
        return true;
    }
}
