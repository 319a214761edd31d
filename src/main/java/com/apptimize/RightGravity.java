package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class RightGravity extends TextViewGravity {
    private static final String[] NAMES = {""};

    RightGravity(Object unused) {
    }

    @Override
    public Class<TextView> valueType() {
        return TextView.class;
    }

    @Override
    public Method accessorMethod() throws NoSuchMethodException {
        return TextView.class.getMethod(NAMES[0], Integer.TYPE);
    }

    @Override
    public void setValue(TextView view, Integer value) {
        setGravityBits(view, value, Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Override
    public Integer getValue(TextView view) {
        return view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }
}
