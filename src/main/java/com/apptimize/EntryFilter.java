/*
 * Predicate that decides whether a string-keyed map entry matches.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    boolean matches(Map.Entry<String, Object> entry);
}
