/*
 * Exposes a node's any-of and all-of condition lists.
 */
package com.apptimize;

import java.util.List;

interface Configurable {
    List<Condition> getAnyConditions();

    List<Condition> getAllConditions();
}
