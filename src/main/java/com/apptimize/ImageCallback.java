package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Callback that receives a loaded bitmap with its source URI and density.
 */
interface ImageCallback {
    void onImageLoaded(URI uri, Bitmap bitmap, int density);
}
