package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskFactory {
    public Timer createTimer() {
        return new Timer();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public RepeatingTask createRepeatingTask(Counter task, Long startTime) {
        return new RepeatingTask(BackgroundExecutors.scheduler, task, startTime);
    }

    public OneShotTask createTask(Counter task) {
        return new OneShotTask(BackgroundExecutors.scheduler, task);
    }

    public void submitTask(ExecutorService executorService, Counter task) {
        executorService.submit(task);
    }
}
