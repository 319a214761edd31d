/*
 * Keeps bindings grouped by the fully qualified name of the view type each accessor targets. A
 * lookup starts at an object's runtime class and climbs its superclasses, so a binding registered
 * for a base view class also serves subclasses. registerAndBind stores a binding and then hooks
 * its accessor method through ApptimizeHooks with a BindingInvoker that carries the listener.
 * setListener must therefore run before binding, or the hook is skipped and an error is logged.
 * collectViewData gathers JSON from the bindings found along a view's class chain.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRegistry {
    public static final String TAG;
    private ViewTrackerFactory listener;
    // Bindings keyed by the name of the class they belong to, then by binding key
    private final Map<String, Map<String, Binding<?, ?, ?>>> registry = new HashMap<>();
    /**
     * Message texts are decoded once in the static block and chosen by index for log calls.
     * Indexes 4, 5 and 6 serve as String.format patterns that take the binding key and the view.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        TAG = ActionRegistry.class.getSimpleName();
    }

    // Each character is XORed with a five-value key that repeats by position.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Checks only bindings whose value class is Drawable, DrawableProvider or a subtype of either.
     * It logs an error when AppContext rejects the key, and registration goes on either way.
     */
    private static void warnOnInvalidKey(Binding<?, ?, ?> binding) {
        Class<?> valueClass = binding.getType().getValueClass();
        if ((Drawable.class.isAssignableFrom(valueClass) || DrawableProvider.class.isAssignableFrom(valueClass)) && !AppContext.isValidKey(binding.getKey())) {
            ApptimizeLogger.logError(TAG, strings[3] + binding.getKey() + strings[2]);
        }
    }

    /**
     * The outer key is getName of the accessor's view type, so it matches the runtime class names
     * that findInHierarchy looks up. A second binding with the same class and key replaces the
     * first.
     */
    public Binding<?, ?, ?> register(Binding<?, ?, ?> binding) {
        boolean verbose = PropertyType.verbose;
        String name = binding.getAccessor().viewType().getName();
        warnOnInvalidKey(binding);
        if (!this.registry.containsKey(name)) {
            this.registry.put(name, new HashMap());
        }
        this.registry.get(name).put(binding.getKey(), binding);
        if (NamedRunnable.finishedCount != 0) {
            PropertyType.verbose = !verbose;
        }
        return binding;
    }

    /**
     * Without a method, nothing is hooked and only a local debug message is logged. With a
     * listener set, the method is hooked and also recorded on the binding. Without a listener, an
     * error is logged.
     */
    private void attachListener(Binding<?, ?, ?> binding, Method method) {
        if (method == null) {
            ApptimizeLogger.logLocalDebug(TAG, strings[0] + binding);
            return;
        }
        if (this.listener != null) {
            ApptimizeHooks.hookIfEnabled(method, new BindingInvoker(this.listener, binding, method));
            binding.setMethod(method);
            if (!PropertyType.verbose) {
                return;
            }
        }
        ApptimizeLogger.logError(TAG, strings[1]);
    }

    public <S, T, V> Binding<S, T, V> registerAndBind(Binding<S, T, V> binding) {
        register(binding);
        // Registration has already happened, so a NoSuchMethodException leaves the binding
        // findable but unhooked. The exception is logged as a warning and not rethrown.
        try {
            attachListener(binding, binding.getAccessor().accessorMethod());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, strings[7] + binding.getKey(), e);
        }
        return binding;
    }

    public void bindMethod(Binding<?, ?, ?> binding, Method method) {
        attachListener(binding, method);
    }

    public Binding<?, ?, ?> findBinding(Object obj, String key) {
        return findInHierarchy(obj.getClass(), key);
    }

    /**
     * The nearest class wins. If key "text" is registered for both android.widget.TextView and
     * android.view.View, a lookup starting at Button returns the TextView binding. Past Object the
     * superclass is null, so a miss returns null.
     */
    private Binding<?, ?, ?> findInHierarchy(Class<?> cls, String key) {
        if (cls == null) {
            return null;
        }
        Map<String, Binding<?, ?, ?>> bindings = this.registry.get(cls.getName());
        if (bindings != null && bindings.containsKey(key)) {
            return bindings.get(key);
        }
        return findInHierarchy(cls.getSuperclass(), key);
    }

    public JSONArray collectViewData(View view) {
        boolean verbose = PropertyType.verbose;
        JSONArray data = new JSONArray();
        // Subclass entries are visited before superclass entries, while order inside one class
        // follows the HashMap. Failures are caught per binding, so one bad property does not drop
        // the others.
        for (Class<?> cls = view.getClass(); cls != null; cls = cls.getSuperclass()) {
            Map<String, Binding<?, ?, ?>> map = this.registry.get(cls.getName());
            if (map != null || verbose) {
                for (Binding<?, ?, ?> binding : map.values()) {
                    try {
                        JSONObject json = binding.toJson(view);
                        if (json == null) {
                            ApptimizeLogger.logInfo(TAG, String.format(strings[5], binding.getKey(), view));
                            if (!verbose) {
                                continue;
                            }
                        }
                        data.put(json);
                    } catch (JSONException e) {
                        ApptimizeLogger.logInfoWithThrowable(TAG, String.format(strings[4], binding.getKey(), view), e);
                    } catch (ViewPropertyException e2) {
                        // An IgnorableViewPropertyException is skipped without logging unless
                        // DebugSettings.enabled is set. Other view property failures are logged at
                        // debug level.
                        if (e2 instanceof IgnorableViewPropertyException && !DebugSettings.enabled && !verbose) {
                            continue;
                        }
                        ApptimizeLogger.logDebugWithThrowable(TAG, String.format(strings[6], binding.getKey(), view), e2);
                    }
                    if (verbose) {
                        break;
                    }
                }
            }
            if (verbose) {
                break;
            }
        }
        return data;
    }

    public void setListener(ViewTrackerFactory viewTracker) {
        this.listener = viewTracker;
    }
}
