/*
 * When run, asks the current session's store to exclude the test for the owner's variantId; with
 * no session nothing changes.
 */
package com.apptimize;

class SetVariantRunnable extends NamedRunnable {
    final SetVariantTask owner;

    SetVariantRunnable(SetVariantTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApptimizeCore session = Apptimize.session;
        if (session != null) {
            session.getStore().excludeTest(owner.variantId);
        }
    }
}
