/*
 * Configures its superclass with Gravity.VERTICAL_GRAVITY_MASK; the constructor argument is never
 * read.
 */
package com.apptimize;

import android.view.Gravity;

class VerticalGravity extends HorizontalGravity {
    VerticalGravity(Object unused) {
        super(Gravity.VERTICAL_GRAVITY_MASK);
    }
}
