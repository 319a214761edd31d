package com.apptimize;

public class Context2 {
    static int controlFlag;

    private final BuildFlags2 settings;
    private final EventDispatcher errorReporter;
    private final TaskFactory taskFactory;
    private final SerialExecutor executor;
    private final DeviceStateStore deviceStateStore;
    private GlobalState state;

    Context2(BuildFlags2 settings, EventDispatcher errorReporter, TaskFactory taskFactory, SerialExecutor executor, DeviceStateStore deviceStateStore) {
        this.settings = settings;
        this.errorReporter = errorReporter;
        this.taskFactory = taskFactory;
        this.executor = executor;
        this.deviceStateStore = deviceStateStore;
    }

    public BuildFlags2 getSettings() {
        return this.settings;
    }

    public EventDispatcher getErrorReporter() {
        return this.errorReporter;
    }

    public TaskFactory getTaskFactory() {
        return this.taskFactory;
    }

    public Clock getClock() {
        return this.taskFactory;
    }

    public SerialExecutor getExecutor() {
        return this.executor;
    }

    public DeviceStateStore getDeviceStateStore() {
        return this.deviceStateStore;
    }

    void setState(GlobalState state) {
        this.state = state;
    }

    public GlobalState getState() {
        return this.state;
    }

    public GlobalState getFeatures() {
        return this.state;
    }
}
