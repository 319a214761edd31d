/*
 * Sets ServiceManager's updating state to true when run; ResponseTask passes it to the updater as
 * the completion callback.
 */
package com.apptimize;

class UpdateCallbackTask extends NamedRunnable {
    final ResponseTask owner;

    UpdateCallbackTask(ResponseTask  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ServiceManager.setUpdating(true);
    }
}
