/*
 * Keeps a process-wide registry of MethodOverride hooks for each reflected Method, and invokeHooks
 * runs them as a chain over a method's result. A per-thread depth counter stops hooks from
 * re-entering: while it is above zero, invokeHooks returns the result unchanged. enterHandler and
 * releaseHandler let callers raise that counter around their own code. Changes to the map and
 * reads of it are synchronized on the class, and invokeHooks runs the hooks on a copy, outside the
 * lock.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ApptimizeHooks {
    static final String TAG = ApptimizeHooks.class.getSimpleName();
    static boolean enabled;
    static boolean overrideActive;
    private static final Map<Method, List<MethodOverride>> hooks = new HashMap<>();
    /**
     * A one-element array lets the count be changed in place without boxing; each thread starts at
     * zero.
     */
    private static final ThreadLocal<int[]> handlerDepth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private ApptimizeHooks() {
    }

    static void ensureSafe() {
        if (!enabled) {
            throw new IllegalStateException(TAG);
        }
    }

    static boolean isConfigured() {
        return enabled && overrideActive;
    }

    /**
     * Raises the depth only when both flags are set, so callers must call releaseHandler only when
     * this returned true, or the count drifts.
     */
    static boolean enterHandler() {
        if (!isConfigured()) {
            return false;
        }
        handlerDepth.get()[0]++;
        return true;
    }

    static void releaseHandler() {
        handlerDepth.get()[0]--;
    }

    static void hookIfEnabled(Method method, MethodOverride hook) {
        if (isConfigured()) {
            add(method, hook);
        }
    }

    /**
     * Skips registration if a hook of exactly the same class is already listed for the method; a
     * subclass counts as a different class.
     */
    static synchronized void hookIfAbsent(Method method, MethodOverride hook) {
        final List<MethodOverride> existing = hooks.get(method);
        if (existing != null) {
            for (MethodOverride current : existing) {
                if (current.getClass() == hook.getClass()) {
                    return;
                }
            }
        }
        add(method, hook);
    }

    private static synchronized void add(Method method, MethodOverride hook) {
        List<MethodOverride> list = hooks.get(method);
        if (list == null) {
            list = new ArrayList<>();
            hooks.put(method, list);
        }
        list.add(hook);
    }

    static Object invokeHooks(Object thisObj, Method method, Object result, Object[] args) {
        final int[] depth = handlerDepth.get();
        if (depth[0] > 0) {
            return result;
        }
        final List<MethodOverride> list;
        synchronized (ApptimizeHooks.class) {
            final List<MethodOverride> registered = hooks.get(method);
            if (registered == null) {
                return result;
            }
            // Copying the list lets a running hook register further hooks without modifying the
            // list being iterated.
            list = new ArrayList<>(registered);
        }
        depth[0]++;
        try {
            Object value = result;
            for (MethodOverride hook : list) {
                // Each hook gets the previous hook's output, in registration order; hooks A then B
                // give B(A(result)).
                value = hook.filter(method, thisObj, value);
            }
            return value;
        } finally {
            // Decrementing in finally means an exception from a hook does not leave this thread's
            // hooks permanently suppressed.
            depth[0]--;
        }
    }

    static boolean isInHandler() {
        return handlerDepth.get()[0] > 0;
    }
}
