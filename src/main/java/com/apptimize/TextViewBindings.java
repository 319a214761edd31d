/*
 * Registers three integer-typed TextView bindings: horizontal gravity, vertical gravity, and a
 * property reached by reflection. Each binding converts its values through its own IntConverter.
 */
package com.apptimize;

import android.content.res.Resources;
import android.widget.TextView;

final class TextViewBindings {
    private static final String[] strings = {"", "", "", ""};

    private TextViewBindings() {}

    static void register(ActionRegistry registry, Resources resources) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.INT, new IntConverter(), TextViewGravity.HORIZONTAL));
        registry.registerAndBind(Binding.create(strings[1], PropertyType.INT, new IntConverter(), TextViewGravity.VERTICAL));
        registry.registerAndBind(Binding.create(strings[2], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(TextView.class, Integer.TYPE, strings[3])));
    }
}
