package com.apptimize;

import android.view.View;

final class ContextBindings {
    private static final String[] strings = {"", "", "", ""};

    private ContextBindings() {}

    static void register(ActionRegistry registry, AppContext appContext) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.NUMBER, new FloatConverter(), ReflectiveProperty.of(View.class, Float.TYPE, strings[1])));
        registry.registerAndBind(Binding.create(strings[2], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(View.class, Integer.TYPE, strings[3])));
    }
}
