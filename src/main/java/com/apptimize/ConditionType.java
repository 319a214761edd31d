package com.apptimize;

/**
 * Lists condition kinds, from single values and collections to composites and attributes.
 */
enum ConditionType {
    VALUE,
    LIST,
    MAP,
    SET,
    COMPOSITE,
    ATTRIBUTE,
    UNKNOWN
}
