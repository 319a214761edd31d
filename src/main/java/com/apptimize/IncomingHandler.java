package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler bound to the given Looper. It wraps each incoming message in an IncomingMessageTask and
 * runs it at once on the looper's thread. handleDefault lets code outside the class fall back to
 * the base Handler behavior.
 */
class IncomingHandler extends Handler {
    final ServiceClient owner;

    IncomingHandler(ServiceClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new IncomingMessageTask(this, msg).run();
    }

    static void handleDefault(IncomingHandler handler, Message msg) {
        // The private helper is needed because a static method cannot call super directly.
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
