/*
 * Typed variable handle. Each create method builds a var and passes it to
 * ApptimizeVariableSupplier, returning whatever that supplier provides. A static registry maps
 * each name to every var registered under it, guarded by the registry's own monitor. value() reads
 * through Apptimize.session and falls back to the default when there is no session.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApptimizeVar<T> {
    /**
     * One name can map to several vars, such as a String and an Integer both named "x", so each
     * entry holds a list.
     */
    private static final Map<String, List<ApptimizeVar>> registry = new HashMap<>();
    private final String name;
    private final String type;
    private final T defaultValue;
    private final String stringValue;

    ApptimizeVar(String name, String type, T defaultValue, String stringValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.stringValue = stringValue;
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        // The type tag is the simple class name, such as "String"; these factories always pass a
        // null stringValue.
        return declare(new ApptimizeVar<>(name, String.class.getSimpleName(), defaultValue, null));
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return declare(new ApptimizeVar<>(name, Integer.class.getSimpleName(), defaultValue, null));
    }

    public static ApptimizeVar<Double> createDouble(String name, Double defaultValue) {
        return declare(new ApptimizeVar<>(name, Double.class.getSimpleName(), defaultValue, null));
    }

    private static <T> ApptimizeVar<T> declare(ApptimizeVar<T> var) {
        // Unchecked cast: the supplier's result is assumed to have the same T as the var passed
        // in.
        return (ApptimizeVar<T>) new ApptimizeVariableSupplier(var).provide();
    }

    public T value() {
        ApptimizeCore session = Apptimize.session;
        if (session == null) {
            return defaultValue;
        }
        return session.getVariableValue(this);
    }

    static void register(ApptimizeVar var) {
        synchronized (registry) {
            List<ApptimizeVar> declared = registry.get(var.name);
            if (declared == null) {
                declared = new ArrayList<>();
                registry.put(var.name, declared);
            }
            declared.add(var);
        }
    }

    static Map<String, List<ApptimizeVar>> getAll() {
        synchronized (registry) {
            // Only the map is copied; the lists inside are the live registry lists.
            return new HashMap<>(registry);
        }
    }

    /**
     * These static accessors let package code read the private fields of any var, including
     * raw-typed ones.
     */
    static String getName(ApptimizeVar var) {
        return var.name;
    }

    static String getType(ApptimizeVar var) {
        return var.type;
    }

    static Object getDefaultValue(ApptimizeVar var) {
        return var.defaultValue;
    }

    static String getStringValue(ApptimizeVar var) {
        return var.stringValue;
    }
}
