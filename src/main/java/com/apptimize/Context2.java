package com.apptimize;

class Context2 {
    static int controlFlag;

    private final ProcessSettings settings;
    private final EventDispatcher errorReporter;
    private final TaskFactory taskFactory;
    private final SerialExecutor executor;
    private final DeviceStateStore deviceStateStore;
    private GlobalState state;

    Context2(ProcessSettings settings, EventDispatcher errorReporter, TaskFactory taskFactory, SerialExecutor executor, DeviceStateStore deviceStateStore) {
        this.settings = settings;
        this.errorReporter = errorReporter;
        this.taskFactory = taskFactory;
        this.executor = executor;
        this.deviceStateStore = deviceStateStore;
    }

    ProcessSettings getSettings() {
        return this.settings;
    }

    EventDispatcher getErrorReporter() {
        return this.errorReporter;
    }

    TaskFactory getTaskFactory() {
        return this.taskFactory;
    }

    Clock getClock() {
        return this.taskFactory;
    }

    SerialExecutor getExecutor() {
        return this.executor;
    }

    DeviceStateStore getDeviceStateStore() {
        return this.deviceStateStore;
    }

    void setState(GlobalState state) {
        this.state = state;
    }

    GlobalState getState() {
        return this.state;
    }

    GlobalState getFeatures() {
        return this.state;
    }
}
