package com.apptimize;

public class TaskInterceptor implements TaskHook {
    public TaskInterceptor(ContextInfo delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handle(Rule task, NamedRunnable runnable) {
        if (task instanceof ExperimentContainer) {
            TaskResult result = TaskResult.newResult();
            ((ExperimentContainer) task).traverse(new VisitorChain(new ResultCallback(this, result)));
            this.delegate.record(result.getResult());
        }
        runnable.run();
    }

    @Override
    public void passThrough(Rule task, NamedRunnable runnable) {
        runnable.run();
    }

    ContextInfo delegate;
    public static int totalCount;
}
