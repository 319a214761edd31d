package com.apptimize;

import android.widget.ListView;

/**
 * Registers one int ListView binding that reads and writes its property by reflection through an
 * IntConverter.
 */
final class ListViewBindings {
    private static final String[] strings = {"", ""};

    private ListViewBindings() {}

    static void register(ActionRegistry registry) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(ListView.class, Integer.TYPE, strings[1])));
    }
}
