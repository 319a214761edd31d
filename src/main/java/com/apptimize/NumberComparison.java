/*
 * Static helper that compares two boxed Numbers by value.
 */
package com.apptimize;

final class NumberComparison {
    private NumberComparison() {
    }

    static boolean areEqual(Number first, Number second) {
        if (isIntegral(first) && isIntegral(second)) {
            // Two integral types compare as longs, with no rounding through double; Integer 5 and
            // Long 5 are equal.
            return first.longValue() == second.longValue();
        }
        // Mixed or floating values use Double.compare; Integer 5 and Double 5.0 are equal.
        return Double.compare(first.doubleValue(), second.doubleValue()) == 0;
    }

    private static boolean isIntegral(Number number) {
        return number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }
}
