/*
 * Holds events until an EventTracker is attached, then replays the pending list to it with the
 * QUEUED option.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class DeferredEvents {
    private List<TrackedEvent<?, ?>> pending = new ArrayList<>();
    private EventTracker sink = null;

    public synchronized void attachSink(EventTracker target) {
        int flag = FlowFlags.flag;
        // Only the first attached sink is kept and later calls do nothing; the method is
        // synchronized, so the check and the replay run as one step.
        if (sink == null) {
            sink = target;
            for (TrackedEvent<?, ?> event : pending) {
                target.track(event, TrackOption.QUEUED);
                if (flag != 0) {
                    break;
                }
            }
        }
    }
}
