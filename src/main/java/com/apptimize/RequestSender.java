/*
 * Carries named events for one owner object between processes and applies them locally by
 * reflection. send broadcasts from the main process and forwards from any other process. invoke
 * always forwards with a zero checksum. applyCall runs the mapped method on the owner and returns
 * the owner's checksum when the owner is an EventChannel. finish lets such a channel publish.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

class RequestSender {
    private static final String TAG = RequestSender.class.getSimpleName();

    private final ProcessSettings registry;
    private final String name;
    private final Object owner;
    private final Map<String, Method> methods;

    RequestSender(ProcessSettings registry, String name, Object owner, Map<String, Method> methods) {
        this.registry = registry;
        this.name = name;
        this.owner = owner;
        this.methods = methods;
    }

    /**
     * Casts without checking; applyCall and finish test instanceof before calling it.
     */
    EventChannel getChannel() {
        return (EventChannel) owner;
    }

    void send(String event, long checksum, Object[] args) {
        if (registry.isMainProcess()) {
            registry.getConnector().broadcastCall(name, event, checksum, args);
        } else {
            registry.getConnector().forwardCall(name, event, checksum, args);
        }
    }

    void invoke(String event, Object... args) {
        registry.getConnector().forwardCall(name, event, 0L, args);
    }

    void publish(long checksum) {
        registry.getRelay().publishChecksum(name, checksum);
    }

    long applyCall(String event, Object[] inputs) {
        try {
            // Exceptions thrown by the target method arrive wrapped in InvocationTargetException
            // and are logged, not rethrown, so a checksum is still returned.
            methods.get(event).invoke(owner, inputs);
        } catch (IllegalAccessException | InvocationTargetException e) {
            ApptimizeLogger.logForcedErrorWithThrowable(TAG, name, e);
        }
        // An owner that is not an EventChannel always yields 0.
        return owner instanceof EventChannel ? getChannel().getChecksum() : 0L;
    }

    void finish() {
        if (owner instanceof EventChannel) {
            getChannel().publish();
        }
    }
}
