package com.apptimize;

import android.os.Message;

class ProcessMessageTask extends NamedRunnable {

    final ServiceClient client;
    final Message msg;

    ProcessMessageTask(ServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override
    public void run() {
        ServiceClient.forwardMessage(client, msg);
    }
}
