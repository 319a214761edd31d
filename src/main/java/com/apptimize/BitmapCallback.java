package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class BitmapCallback {
    final AppContext appContext;

    private BitmapCallback(final AppContext appContext) {
        this.appContext = appContext;
    }

    public void deliver(URI uri, Bitmap bitmap, int widthDpi) {
        appContext.onBitmapLoaded(uri, bitmap, widthDpi);
    }
}
