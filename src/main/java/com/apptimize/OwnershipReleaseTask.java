/*
 * Runnable that, when run, hands its stored message and owning client to
 * ServiceClient.forwardMessage; it adds no logic of its own.
 */
package com.apptimize;

import android.os.Message;

class OwnershipReleaseTask extends NamedRunnable {
    final ServiceClient owner;
    final Message msg;

    OwnershipReleaseTask(ServiceClient  owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        ServiceClient.forwardMessage(owner, msg);
    }
}
