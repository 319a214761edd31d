package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends NamedRunnable {
    final ServiceClient owner;
    final Message msg;

    MessageDispatchTask(ServiceClient  owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        ServiceClient.forwardMessage(owner, msg);
    }
}
