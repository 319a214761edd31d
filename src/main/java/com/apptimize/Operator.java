/*
 * Condition operators, each holding the name it has in serialized form; toString returns that name
 * and fromString maps a name back, falling back to UNKNOWN.
 */
package com.apptimize;

enum Operator {
    EQUALS(""),
    NOT_EQUALS(""),
    MATCHES(""),
    NOT_MATCHES(""),
    GREATER_THAN(""),
    GREATER_OR_EQUAL(""),
    LESS_THAN(""),
    LESS_OR_EQUAL(""),
    IS_TRUE(""),
    MATCHES_ANY(""),
    IN(""),
    NOT_IN(""),
    INTERSECTS(""),
    AND(""),
    OR(""),
    NOT(""),
    RESULT_IS_NULL(""),
    RESULT_IS_NOT_NULL(""),
    VALUE_IS_NULL(""),
    VALUE_IS_NOT_NULL(""),
    KEY_EXISTS(""),
    KEY_NOT_EXISTS(""),
    IS_KNOWN_OPERATOR(""),
    IS_UNKNOWN_OPERATOR(""),
    UNKNOWN("");

    private final String wireName;

    Operator(String wireName) {
        this.wireName = wireName;
    }

    static Operator fromString(String name) {
        for (Operator operator : values()) {
            // UNKNOWN is skipped so it is only reached as the fallback; if two constants share a
            // wire name, the first declared wins, and a null name matches none.
            if (operator != UNKNOWN && operator.wireName.equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return wireName;
    }
}
