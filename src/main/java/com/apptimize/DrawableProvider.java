package com.apptimize;

import android.graphics.drawable.Drawable;

public abstract class DrawableProvider {
    final DrawableLoader loader;

    protected DrawableProvider(DrawableLoader loader) {
        this.loader = loader;
    }

    public abstract void onUpdate(DrawableUpdate update);

    public abstract Drawable createDrawable(DrawableProvider provider);

    public abstract String getTag();
}
