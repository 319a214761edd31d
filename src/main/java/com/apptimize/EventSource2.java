package com.apptimize;

class EventSource2 extends ValueSource {
    EventSource2(String eventName) {
        super(Condition.strings[82], eventName);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return evaluation.customEvents.get(name);
    }
}
