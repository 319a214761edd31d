/*
 * When run, calls runSession on the owning StateMachine with the session number captured at
 * construction.
 */
package com.apptimize;

class SessionReadTask extends NamedRunnable {
    final StateMachine owner;
    final int session;

    SessionReadTask(StateMachine owner, int session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void run() {
        owner.runSession(session);
    }
}
