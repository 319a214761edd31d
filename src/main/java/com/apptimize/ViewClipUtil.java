/*
 * Reports whether a ViewGroup clips its children, with lint's new-API check suppressed.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ViewClipUtil {
    @SuppressLint("NewApi")
    public static boolean isClipChildren(ViewGroup view) {
        return view.getClipChildren();
    }
}
