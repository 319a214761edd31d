/*
 * Defers handing a message to ServiceClient.forwardMessage until the task runs, so the send can be
 * queued on an executor.
 */
package com.apptimize;

import android.os.Message;

class DisableMessageTask extends NamedRunnable {

    final ServiceClient client;
    final Message msg;

    DisableMessageTask(ServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override
    public void run() {
        ServiceClient.forwardMessage(client, msg);
    }
}
