package com.apptimize;

class vp {
    final boolean a;
    final boolean b;
    final boolean c;

    vp(boolean c, boolean a, boolean b) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    static vp a() {
        return new vp(false, false, true);
    }
}
