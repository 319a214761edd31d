/*
 * Supplies an Evaluation holding filter state through a single getter.
 */
package com.apptimize;

public interface FilterStateProvider {
    Evaluation getFilterState();
}
