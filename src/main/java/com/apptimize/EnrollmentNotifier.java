/*
 * Calls the listener's onEnrolledInTest with the stored test info when run, so the callback can be
 * queued on an executor.
 */
package com.apptimize;

class EnrollmentNotifier extends NamedRunnable {
    final ExperimentManager owner;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    EnrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo) {
        this.owner = owner;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        listener.onEnrolledInTest(testInfo);
    }
}
