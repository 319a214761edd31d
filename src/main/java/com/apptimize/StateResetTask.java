/*
 * Resets the machine only if it is ACTIVE, holding its monitor so code synchronized on it cannot
 * change state between the check and the reset.
 */
package com.apptimize;

class StateResetTask extends NamedRunnable {

    final StateMachine stateMachine;

    StateResetTask(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override
    public void run() {
        synchronized (stateMachine) {
            if (stateMachine.state == State.ACTIVE) {
                stateMachine.reset();
            }
        }
    }
}
