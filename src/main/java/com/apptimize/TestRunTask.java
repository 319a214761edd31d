/*
 * Delivers one test-run callback, passing the test info to the stored OnTestRunListener. The
 * firstRun boolean becomes IsFirstTestRun.YES for true and NO for false.
 */
package com.apptimize;

class TestRunTask extends NamedRunnable {
    final ExperimentManager owner;
    final Apptimize.OnTestRunListener onTestRunListenerCopy;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    TestRunTask(ExperimentManager  owner, Apptimize.OnTestRunListener onTestRunListenerCopy, ApptimizeTestInfo testInfo, boolean firstRun) {
        this.owner = owner;
        this.onTestRunListenerCopy = onTestRunListenerCopy;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onTestRunListenerCopy.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
