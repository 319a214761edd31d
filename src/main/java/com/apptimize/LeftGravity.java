package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class LeftGravity extends TextViewGravity {
    private static final String[] NAMES = {""};

    LeftGravity(Object unused) {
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
        setGravityBits(view, value, Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Override
    public Integer getValue(TextView view) {
        return view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
