/*
 * When run, sets the owner's customer user id on the current session; with no session it does
 * nothing.
 */
package com.apptimize;

class SetUserIdRunnable extends NamedRunnable {
    final SetUserIdTask owner;

    SetUserIdRunnable(SetUserIdTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApptimizeCore session = Apptimize.session;
        if (session != null) {
            session.setUserIdentifier(owner.customerUserId);
        }
    }
}
