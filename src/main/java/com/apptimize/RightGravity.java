package com.apptimize;

import android.view.Gravity;

class RightGravity extends LeftGravity {
    RightGravity(Object unused) {
        super(Gravity.VERTICAL_GRAVITY_MASK);
    }
}
