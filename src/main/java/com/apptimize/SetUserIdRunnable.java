package com.apptimize;

class SetUserIdRunnable extends NamedRunnable {
    final SetUserIdTask this$0;

    SetUserIdRunnable(SetUserIdTask this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        ApptimizeCore session = Apptimize.session;
        if (session != null) {
            session.setUserIdentifier(this$0.val$customerUserId);
        }
    }
}
