/*
 * Value source that looks up its own name in the evaluation's attributes.
 */
package com.apptimize;

class AttributeSource extends ValueSource {
    AttributeSource(String attributeName) {
        super(Condition.strings[84], attributeName);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return evaluation.attributes.get(name);
    }
}
