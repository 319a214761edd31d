/*
 * Registers one integer-typed AbsSpinner binding whose value is read and written through a
 * reflectively resolved property and converted by an IntConverter.
 */
package com.apptimize;

import android.widget.AbsSpinner;

final class SpinnerBindings {
    private static final String[] strings = {"", "", "", ""};

    private SpinnerBindings() {}

    static void register(ActionRegistry registry) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(AbsSpinner.class, Integer.TYPE, strings[1], strings[2], strings[3])));
    }
}
