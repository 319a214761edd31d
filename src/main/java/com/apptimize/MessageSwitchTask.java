/*
 * Dispatches a received message to the handler's owner by its what code, using the codes
 * ServiceClient assigns: 1 forwarded call, 2 registration, 3 broadcast, 4 ownership request, 5
 * release, 6 disable.
 */
package com.apptimize;

import android.os.Message;

class MessageSwitchTask extends NamedRunnable {

    final MessageHandler handler;
    final Message msg;

    MessageSwitchTask(MessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (msg.what) {
            case 1:
                handler.owner.handleForwardedCall(msg);
                break;
            case 2:
                handler.owner.registerClient(msg);
                break;
            case 3:
                handler.owner.broadcastCall(msg);
                break;
            case 4:
                handler.owner.requestOwnership(msg);
                break;
            case 5:
                handler.owner.releaseOwnership(msg);
                break;
            case 6:
                handler.owner.broadcastStop();
                break;
            default:
                // Any other code goes to the handler's unknown-message path, and nothing is sent
                // to the owner.
                MessageHandler.handleUnknown(handler, msg);
                return;
        }
    }
}
