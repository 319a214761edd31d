/*
 * Holds the collaborators that other code reaches through one shared object. The settings, error
 * reporter, task factory, serial executor and device state store are fixed at construction. The
 * global state is set later through setState and stays null until then.
 */
package com.apptimize;

class ApptimizeContext {
    static int controlFlag;

    private final ProcessSettings settings;
    private final ErrorReporter errorReporter;
    private final TaskFactory taskFactory;
    private final SerialExecutor executor;
    private final DeviceStateStore deviceStateStore;
    private GlobalState state;

    ApptimizeContext(ProcessSettings settings, ErrorReporter errorReporter, TaskFactory taskFactory, SerialExecutor executor, DeviceStateStore deviceStateStore) {
        this.settings = settings;
        this.errorReporter = errorReporter;
        this.taskFactory = taskFactory;
        this.executor = executor;
        this.deviceStateStore = deviceStateStore;
    }

    ProcessSettings getSettings() {
        return this.settings;
    }

    ErrorReporter getErrorReporter() {
        return this.errorReporter;
    }

    TaskFactory getTaskFactory() {
        return this.taskFactory;
    }

    /**
     * The task factory also serves as the clock, so this returns the same object as
     * getTaskFactory; TaskFactory must therefore also be a Clock.
     */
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
}
