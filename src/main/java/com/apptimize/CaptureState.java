/*
 * Mutable capture settings held for a PageTracker. Capture starts disabled at scale 1.0, and
 * bounds and buffer stay null until they are assigned.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureState {
    public CaptureState(PageTracker host) {
        this.outer = host;
        enabled = false;
        scale = 1.0;
    }

    public static boolean debugEnabled;

    public boolean enabled;
    public double scale;
    public Rect bounds;
    public ByteArrayOutputStream buffer;

    final PageTracker outer;
}
