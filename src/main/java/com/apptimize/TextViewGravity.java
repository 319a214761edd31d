package com.apptimize;

import android.widget.TextView;

public abstract class TextViewGravity implements PropertyAccessor<Integer, TextView> {
    static void setGravityBits(TextView textView, int bits, int mask) {
        textView.setGravity((textView.getGravity() & ~mask) | (bits & mask));
    }

    public static final TextViewGravity LEFT = new LeftGravity(null);
    public static final TextViewGravity RIGHT = new RightGravity(null);
}
