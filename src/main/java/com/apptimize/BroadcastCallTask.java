/*
 * Task that, when run, forwards its stored message for the given client through
 * ServiceClient.forwardMessage.
 */
package com.apptimize;

import android.os.Message;

class BroadcastCallTask extends NamedRunnable {
    final ServiceClient owner;
    final Message msg;

    BroadcastCallTask(ServiceClient  owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        ServiceClient.forwardMessage(owner, msg);
    }
}
