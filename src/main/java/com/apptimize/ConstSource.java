/*
 * Value source whose value is always its constant string, whatever the evaluation.
 */
package com.apptimize;

class ConstSource extends ValueSource {
    ConstSource(String constant) {
        super(Condition.strings[80], constant);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return name;
    }
}
