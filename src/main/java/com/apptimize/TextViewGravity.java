/*
 * Gravity accessors for TextView. setGravityBits replaces only the masked bits; for example,
 * gravity 0x13 with bits 0x05 and mask 0x07 gives 0x15.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class TextViewGravity implements PropertyAccessor<Integer, TextView> {
    static void setGravityBits(TextView textView, int bits, int mask) {
        textView.setGravity((textView.getGravity() & ~mask) | (bits & mask));
    }

    public static final TextViewGravity HORIZONTAL = new HorizontalGravity(null);
    public static final TextViewGravity VERTICAL = new VerticalGravity(null);
}
