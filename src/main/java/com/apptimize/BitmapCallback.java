/*
 * Forwards each loaded image, with its URI and density, unchanged to the AppContext given at
 * construction.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class BitmapCallback implements ImageCallback {
    final AppContext appContext;

    BitmapCallback(final AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onImageLoaded(URI uri, Bitmap bitmap, int density) {
        appContext.onBitmapLoaded(uri, bitmap, density);
    }
}
