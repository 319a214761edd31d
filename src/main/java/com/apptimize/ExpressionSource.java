/*
 * Value source that looks up its name first among the device attributes and then in the
 * evaluation's flags. It also reports whether the value found is a dotted version string.
 */
package com.apptimize;

import java.util.regex.Pattern;

class ExpressionSource extends ValueSource {
    /**
     * The pattern needs digits followed by at least one dot-and-digits group: "1.2" and "10.0.3"
     * match, while "7" and "1." do not.
     */
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    ExpressionSource(String expression, ApptimizeContext config) {
        super(Condition.strings[79], expression);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        if (evaluation.getDeviceInfo().hasAttribute(name)) {
            return evaluation.getDeviceInfo().getAttribute(name);
        }
        return evaluation.flags.get(name);
    }

    @Override
    boolean isVersion(Evaluation evaluation) {
        Object value = getValue(evaluation);
        // Only strings can count as versions, so a numeric value such as 1.2 stored as a number
        // returns false. matches() must cover the whole string.
        return value instanceof String && VERSION.matcher((String) value).matches();
    }
}
