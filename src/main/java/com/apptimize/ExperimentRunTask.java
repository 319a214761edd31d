/*
 * Delivers one experiment-run callback. When run, it calls the listener captured at construction
 * with the variant's test id, its variant name and whether this was the first run.
 */
package com.apptimize;

class ExperimentRunTask extends NamedRunnable {
    final ExperimentManager owner;
    final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;
    final TestVariant abVariant;
    final boolean firstRun;

    ExperimentRunTask(ExperimentManager  owner, Apptimize.OnExperimentRunListener onExperimentRunListenerCopy, TestVariant abVariant, boolean firstRun) {
        this.owner = owner;
        this.onExperimentRunListenerCopy = onExperimentRunListenerCopy;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onExperimentRunListenerCopy.onExperimentRun(abVariant.getTestId(), abVariant.getVariantName(), firstRun);
    }
}
