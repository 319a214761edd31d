/*
 * Translates between drawables and URIs, registers drawables, and exposes the Resources used to
 * create them.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

interface DrawableLoader {
    URI toUri(Drawable drawable) throws URISyntaxException;

    void register(Drawable drawable);

    Drawable getDrawable(URI uri);

    Resources getResources();
}
