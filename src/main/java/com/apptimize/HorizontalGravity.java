package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * View property for a TextView's horizontal gravity. Reading masks the view's gravity with the
 * stored mask, and writing passes the value and the mask to setGravityBits.
 */
class HorizontalGravity extends TextViewGravity {
    private static final String[] NAMES = {""};
    private final int mask;

    HorizontalGravity(Object unused) {
        // The argument is ignored, and the mask defaults to Gravity.HORIZONTAL_GRAVITY_MASK.
        this(Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    HorizontalGravity(int mask) {
        this.mask = mask;
    }

    @Override
    public Class<TextView> viewType() {
        return TextView.class;
    }

    @Override
    public Method accessorMethod() throws NoSuchMethodException {
        // This looks up a public method by name that takes one int parameter, and throws
        // NoSuchMethodException when there is none.
        return TextView.class.getMethod(NAMES[0], Integer.TYPE);
    }

    @Override
    public void setValue(TextView view, Integer value) {
        setGravityBits(view, value, mask);
    }

    @Override
    public Integer getValue(TextView view) {
        // If the gravity has both vertical and horizontal bits set, only the horizontal bits
        // survive the mask.
        return view.getGravity() & mask;
    }
}
