/*
 * Registers two boolean ViewGroup properties with the action registry. The resources and app
 * context arguments are not read.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.ViewGroup;

final class ViewGroupBindings {
    private static final String[] strings = {"", "", "", ""};

    private ViewGroupBindings() {}

    static void register(ActionRegistry registry, Resources resources, AppContext appContext) {
        // Each binding pairs a name from the table with a Boolean converter and a reflective
        // boolean property on ViewGroup named by the following entry; entries 0-1 form one pair
        // and entries 2-3 the other.
        registry.registerAndBind(Binding.create(strings[0], PropertyType.BOOLEAN, BooleanConverter.forClass(Boolean.class), ReflectiveProperty.of(ViewGroup.class, Boolean.TYPE, strings[1])));
        registry.registerAndBind(Binding.create(strings[2], PropertyType.BOOLEAN, BooleanConverter.forClass(Boolean.class), ReflectiveProperty.of(ViewGroup.class, Boolean.TYPE, strings[3])));
    }
}
