/*
 * Handler bound to a given Looper that passes each incoming message to a new MessageSwitchTask and
 * runs it at once on the looper's thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
    final ProcessMessageRelay owner;

    MessageHandler(ProcessMessageRelay owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageSwitchTask(this, msg).run();
    }

    static void handleUnknown(MessageHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    /**
     * A static method cannot call super, so this instance method lets handleUnknown reach the base
     * Handler.handleMessage.
     */
    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
