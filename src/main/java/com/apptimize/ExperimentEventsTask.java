/*
 * Logs a debug message and builds one TestEnrollment record per enrolled experiment id from the
 * ExperimentManager. It then passes the ids together with those records to the manager's event
 * tracker.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.List;

class ExperimentEventsTask extends NamedRunnable {
    final ExperimentManager owner;
    final String debugMessage;

    ExperimentEventsTask(ExperimentManager  owner, String debugMessage) {
        this.owner = owner;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        // The flag is read once before the loop. When it is nonzero, the loop stops after the
        // first id, so at most one record is built.
        int flag = FlowFlags.flag;
        ApptimizeLogger.logDebug(ExperimentManager.TAG, messagePrefix + debugMessage);
        List<TestEnrollment> enrolledTests = new LinkedList<>();
        // For example, ids 5 and 9 with the flag at 0 give two records, in the iteration order of
        // getEnrolledIds.
        for (Long experimentId : owner.getEnrolledIds()) {
            enrolledTests.add(owner.createTestRecord(experimentId));
            if (flag != 0) {
                break;
            }
        }
        // getEnrolledIds is called again here instead of reusing the result that the loop iterated
        // over.
        owner.eventTracker.recordEnrollments(owner.getEnrolledIds(), enrolledTests);
    }
    private static final String messagePrefix;

    static {
        // Decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with the key for its index modulo 5; for example, index 3 uses
        // 35.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messagePrefix = new String(chars).intern();
    }
}
