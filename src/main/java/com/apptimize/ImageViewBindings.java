package com.apptimize;

import android.widget.ImageView;

/**
 * Registers two reflective ImageView bindings. One maps the ScaleType enum to a number through
 * EnumNumberConverter, and the other carries an int property through IntConverter.
 */
final class ImageViewBindings {
    private static final String[] strings = {"", "", "", ""};

    private ImageViewBindings() {}

    static void register(ActionRegistry registry) {
        registry.registerAndBind(Binding.create(strings[0], PropertyType.INT, new EnumNumberConverter<ImageView.ScaleType>(ImageView.ScaleType.class), ReflectiveProperty.of(ImageView.class, ImageView.ScaleType.class, strings[1])));
        registry.registerAndBind(Binding.create(strings[2], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(ImageView.class, Integer.TYPE, strings[3])));
    }
}
