package com.apptimize;

class SetVariantRunnable extends NamedRunnable {
    final SetVariantTask this$0;

    SetVariantRunnable(SetVariantTask this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        ApptimizeCore session = Apptimize.session;
        if (session != null) {
            session.getStore().excludeTest(this$0.val$variantId);
        }
    }
}
