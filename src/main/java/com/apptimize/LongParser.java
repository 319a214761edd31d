/*
 * Parses decimal text to a Long: "42" gives 42, and "4.2" throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements ValueParser<Long> {
    @Override
    public Long parse(String str) {
        return Long.valueOf(str);
    }
}
