/*
 * Registers two image property bindings, one on ImageView and one on any View. Each converts
 * drawables from the app context's drawables and sets them reflectively through a named property.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

final class ContextBindings {
    private static final String[] strings = {"", "", "", ""};

    private ContextBindings() {}

    static void register(ActionRegistry registry, AppContext appContext) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.IMAGE, new DrawableConverter(appContext.drawables), ReflectiveProperty.of(ImageView.class, Drawable.class, strings[1])));
        registry.registerAndBind(Binding.create(strings[2], PropertyType.IMAGE, new DrawableConverter(appContext.drawables), ReflectiveProperty.of(View.class, Drawable.class, strings[3])));
    }
}
