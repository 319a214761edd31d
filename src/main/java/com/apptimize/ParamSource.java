/*
 * Value source that reads the named parameter from the evaluation's defaults map.
 */
package com.apptimize;

class ParamSource extends ValueSource {
    ParamSource(String paramName) {
        super(Condition.strings[70], paramName);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return evaluation.defaults.get(name);
    }
}
