/*
 * Runnable that, when run, hands its stored message and client to ServiceClient.forwardMessage; it
 * adds no logic of its own.
 */
package com.apptimize;

import android.os.Message;

class OwnershipRequestTask extends NamedRunnable {

    final ServiceClient client;
    final Message msg;

    OwnershipRequestTask(ServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override
    public void run() {
        ServiceClient.forwardMessage(client, msg);
    }
}
