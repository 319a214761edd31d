package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

// The registry of method hooks. The engine that diverts a hooked method hands each call to invokeHooks,
// which passes the method's result through every override registered for that method.
final class ApptimizeHooks {
    static final String TAG = ApptimizeHooks.class.getSimpleName();

    static volatile boolean configured;

    private static final Map<Method, List<MethodOverride>> hooks = new ConcurrentHashMap<Method, List<MethodOverride>>();
    private static final ReentrantLock handler = new ReentrantLock();
    private static final AtomicInteger invocations = new AtomicInteger();

    private ApptimizeHooks() {
    }

    static boolean isConfigured() {
        return configured;
    }

    static boolean isHandlerActive() {
        return configured && handler.tryLock();
    }

    static void releaseHandler() {
        if (handler.isHeldByCurrentThread()) {
            handler.unlock();
        }
    }

    static boolean hasQueuedEvents() {
        return invocations.get() > 0;
    }

    static void hookIfEnabled(Method method, MethodOverride hook) {
        if (configured) {
            overridesOf(method).add(hook);
        }
    }

    static void hookIfAbsent(Method method, MethodOverride hook) {
        List<MethodOverride> overrides = overridesOf(method);
        synchronized (overrides) {
            for (MethodOverride existing : overrides) {
                if (existing.getClass() == hook.getClass()) {
                    return;
                }
            }
            overrides.add(hook);
        }
    }

    static Object invokeHooks(Object thisObj, Method method, Object result, Object[] args) {
        List<MethodOverride> overrides = hooks.get(method);
        if (overrides == null) {
            return result;
        }
        invocations.incrementAndGet();
        try {
            for (MethodOverride override : overrides) {
                result = override.filter(method, thisObj, result);
            }
            return result;
        } finally {
            invocations.decrementAndGet();
        }
    }

    private static List<MethodOverride> overridesOf(Method method) {
        List<MethodOverride> overrides = hooks.get(method);
        if (overrides == null) {
            hooks.putIfAbsent(method, new CopyOnWriteArrayList<MethodOverride>());
            overrides = hooks.get(method);
        }
        return overrides;
    }
}
