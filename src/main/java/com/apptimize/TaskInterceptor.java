/*
 * Provider that runs the given runnable for every rule. For an ExperimentContainer it first
 * collects parameters by visiting the container and records them on the ContextInfo delegate.
 */
package com.apptimize;

public class TaskInterceptor implements Provider {
    public TaskInterceptor(ContextInfo delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handle(Rule task, NamedRunnable runnable) {
        if (task instanceof ExperimentContainer) {
            ParametersBuilder result = ParametersBuilder.newResult();
            ((ExperimentContainer) task).accept(new VisitorChain(new ParametersCollector(this, result)));
            // Recording happens before runnable.run, so the delegate already holds the parameters
            // while the task runs.
            this.delegate.record(result.getResult());
        }
        runnable.run();
    }

    @Override
    public void passThrough(Rule task, NamedRunnable runnable) {
        runnable.run();
    }

    ContextInfo delegate;
    public static int guardCount;
}
