/*
 * Value source that looks up its name in the evaluation's custom events and returns whatever is
 * found, including null.
 */
package com.apptimize;

class CustomEventSource extends ValueSource {
    CustomEventSource(String eventName) {
        super(Condition.strings[82], eventName);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return evaluation.customEvents.get(name);
    }
}
