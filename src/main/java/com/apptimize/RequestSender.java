package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

class RequestSender {
    private static final String TAG = RequestSender.class.getSimpleName();

    private final BuildFlags2 registry;
    private final String name;
    private final Object owner;
    private final Map<String, Method> methods;

    RequestSender(BuildFlags2 registry, String name, Object owner, Map<String, Method> methods) {
        this.registry = registry;
        this.name = name;
        this.owner = owner;
        this.methods = methods;
    }

    EventChannel getChannel() {
        return (EventChannel) owner;
    }

    // Sends an event of this process to the others: from the main process it is relayed to every client,
    // from a client it goes to the main process.
    void send(String event, long checksum, Object[] args) {
        if (registry.isMainProcess()) {
            registry.getConnector().reportFailure(name, event, checksum, args);
        } else {
            registry.getConnector().reportSuccess(name, event, checksum, args);
        }
    }

    // Runs the method in the main process; owners that are not channels carry no checksum.
    void invoke(String event, Object... args) {
        registry.getConnector().reportSuccess(name, event, 0L, args);
    }

    // Announces this channel's checksum to the other processes.
    void publish(long checksum) {
        registry.getRelay().sendEvent(name, checksum);
    }

    // Applies an event received from another process and returns the resulting checksum.
    long computeChecksum(String event, Object[] inputs) {
        try {
            methods.get(event).invoke(owner, inputs);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            ApptimizeLogger.logForcedErrorWithThrowable(TAG, name, e);
        }
        return owner instanceof EventChannel ? getChannel().getVersion() : 0L;
    }

    void finish() {
        if (owner instanceof EventChannel) {
            getChannel().publish();
        }
    }
}
