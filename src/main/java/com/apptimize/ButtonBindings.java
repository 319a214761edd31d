/*
 * Registers and binds one boolean property of CompoundButton, read and written reflectively as a
 * primitive boolean through an identity converter.
 */
package com.apptimize;

import android.widget.CompoundButton;

final class ButtonBindings {
    private static final String[] strings = {"", ""};

    private ButtonBindings() {}

    static void register(ActionRegistry registry) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.BOOLEAN, BooleanConverter.forClass(Boolean.class), ReflectiveProperty.of(CompoundButton.class, Boolean.TYPE, strings[1])));
    }
}
