/*
 * Loads one class by name when constructed and keeps it in a static field that every construction
 * overwrites. isSupportedViewGroup tests views against that class and answers false for every view
 * while no class has been loaded.
 */
package com.apptimize;

import android.view.View;

class ViewTypeChecker {
    private static final String TAG = ViewTypeChecker.class.getSimpleName();
    private static final String[] CLASS_NAMES = {""};
    private static Class<?> supportedClass;

    ViewTypeChecker(ApptimizeContext config) {
        try {
            supportedClass = Class.forName(CLASS_NAMES[0]);
        } catch (ClassNotFoundException e) {
            ApptimizeLogger.logLocalDebug(TAG, CLASS_NAMES[0]);
        }
    }

    static boolean isSupportedViewGroup(View view) {
        return supportedClass != null && supportedClass.isInstance(view);
    }
}
