/*
 * Registers three ProgressBar properties with the action registry, two integer and one boolean,
 * each read and written by reflection from a single property name.
 */
package com.apptimize;

import android.widget.ProgressBar;

final class ProgressBarBindings {
    private static final String[] strings = {"", "", "", "", "", ""};

    private ProgressBarBindings() {}

    static void register(ActionRegistry registry) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(ProgressBar.class, Integer.TYPE, strings[1])));
        registry.registerAndBind(Binding.create(strings[2], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(ProgressBar.class, Integer.TYPE, strings[3])));
        // The boolean binding pairs a Boolean converter with primitive boolean accessors, so it
        // matches setters that take a primitive.
        registry.registerAndBind(Binding.create(strings[4], PropertyType.BOOLEAN, BooleanConverter.forClass(Boolean.class), ReflectiveProperty.of(ProgressBar.class, Boolean.TYPE, strings[5])));
    }
}
