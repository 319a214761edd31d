package com.apptimize;

import android.graphics.Point;
import android.view.View;

final class ViewUtils {
    private ViewUtils() {}

    // The offset of the view's parent in its window, so that left/top plus it give the view's place in the window.
    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    static boolean isShown(View view) {
        return view.isShown();
    }
}
