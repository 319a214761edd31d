/*
 * Base for providers that build drawables, react to drawable updates and carry a tag, all backed
 * by one shared loader.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

abstract class DrawableProvider {
    final DrawableLoader loader;

    DrawableProvider(DrawableLoader loader) {
        this.loader = loader;
    }

    abstract void onUpdate(DrawableUpdate update);

    abstract Drawable createDrawable(DrawableProvider provider);

    abstract String getTag();
}
