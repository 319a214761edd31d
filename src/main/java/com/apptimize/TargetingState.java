/*
 * Immutable targeting flags; initial starts neither excluded nor forced, and matched. The
 * constructor takes excluded first.
 */
package com.apptimize;

class TargetingState {
    final boolean forced;
    final boolean matched;
    final boolean excluded;

    TargetingState(boolean excluded, boolean forced, boolean matched) {
        this.forced = forced;
        this.matched = matched;
        this.excluded = excluded;
    }

    static TargetingState initial() {
        return new TargetingState(false, false, true);
    }
}
