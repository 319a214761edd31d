/*
 * Declares a single no-argument change callback for implementers to receive.
 */
package com.apptimize;

public interface ExperimentListener {
    void onChanged();
}
