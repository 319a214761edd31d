/*
 * Runnable that delivers one unenrollment notice to a public listener, using the test info and
 * reason captured when it was created, so the notice can be run later.
 */
package com.apptimize;

class UnenrollmentNotifier extends NamedRunnable {
    final ExperimentManager owner;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    UnenrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.owner = owner;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
