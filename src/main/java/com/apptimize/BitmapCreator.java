package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

class BitmapCreator {

    /**
     * Create a bitmap with the specified density.
     * 
     * @param display  metrics of the associated display
     * @param width width in pixels of the bitmap
     * @param height height in pixels of the bitmap
     * @param config desired bitmap characteristics
     * @return  a bitmap corresponding to the specified parameters
     */
    @SuppressLint("NewApi")
    public static Bitmap createBitmap(DisplayMetrics display, int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(display, width, height, config);
    }

    
}
