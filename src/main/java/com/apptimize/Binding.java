/*
 * Binds a named view property to a PropertyType, a converter and an accessor. A read goes from the
 * view through the accessor, then through converter.toSource. A write casts the value to the
 * source type, converts it with toTarget and passes it to the accessor. Aliases register extra
 * bindings in an ActionRegistry that share this converter and accessor, and toJson wraps a read
 * value together with its type and key.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class Binding<V, T, S> {
    private static final String TAG = Binding.class.getSimpleName();
    private static final String[] KEYS = {"", "", ""};
    private final String key;
    private final PropertyType<?> type;
    private final BidirectionalConverter<S, T> converter;
    private final PropertyAccessor<T, V> accessor;
    private Method method;

    private Binding(String key, PropertyType<?> type, BidirectionalConverter<S, T> converter, PropertyAccessor<T, V> accessor) {
        this.key = key;
        this.type = type;
        this.converter = converter;
        this.accessor = accessor;
    }

    static <V, T, S> Binding<V, T, S> create(String key, PropertyType<?> type, BidirectionalConverter<S, T> converter, PropertyAccessor<T, V> accessor) {
        return new Binding<V, T, S>(key, type, converter, accessor);
    }

    /**
     * Shortcut for int properties: a reflective accessor on the view class for an int-typed
     * property named key, paired with an IntConverter.
     */
    static <V> Binding<V, Integer, Number> create(String key, NumericParam type, Class<V> viewClass) {
        return create(key, type, new IntConverter(), ReflectiveProperty.of(viewClass, Integer.TYPE, key));
    }

    String getKey() {
        return key;
    }

    String getDescription() {
        return accessor.viewType().getName() + '.' + key;
    }

    PropertyType<?> getType() {
        return type;
    }

    PropertyAccessor<T, V> getAccessor() {
        return accessor;
    }

    void setMethod(Method method) {
        this.method = method;
    }

    Binding<V, T, S> addAlias(ActionRegistry registry, String alias, Class<?> valueClass) {
        // An alias for an int value gets PropertyType.INT; any other value class keeps this
        // binding's type.
        PropertyType<?> aliasType = valueClass == Integer.TYPE ? PropertyType.INT : type;
        Binding<V, T, S> binding = new Binding<V, T, S>(alias, aliasType, converter, accessor);
        registry.register(binding);
        return binding;
    }

    Object getValue(View view) throws JSONException, ViewPropertyException {
        // Class.cast throws ClassCastException if the view is not of the accessor's view type, and
        // that exception is not caught here.
        V target = accessor.viewType().cast(view);
        try {
            return converter.toSource(accessor.getValue(target));
        } catch (UnsupportedOperationException e) {
            throw new IgnorableViewPropertyException(getDescription(), e);
        } catch (IllegalStateException e) {
            throw new ViewPropertyException(getDescription(), e);
        }
    }

    void setValue(View view, Object value) {
        V target = accessor.viewType().cast(view);
        try {
            accessor.setValue(target, converter.toTarget(converter.getSourceType().cast(value)));
        } catch (JSONException | ClassCastException | UnsupportedOperationException | IllegalStateException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, getDescription(), e);
        }
    }

    JSONObject toJson(View view) throws JSONException, ViewPropertyException {
        Object value = getValue(view);
        // A null reading yields null instead of a JSON object, so callers have to skip it.
        if (value == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put(KEYS[0], type.serialize(key));
        json.put(KEYS[1], value);
        json.put(KEYS[2], key);
        return json;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
