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
                handler.owner.handleReportSuccess(msg);
                break;
            case 2:
                handler.owner.handleRegistration(msg);
                break;
            case 3:
                handler.owner.handleReportFailure(msg);
                break;
            case 4:
                handler.owner.handleClientStart(msg);
                break;
            case 5:
                handler.owner.handleClientStop(msg);
                break;
            case 6:
                handler.owner.handleClientDisabled();
                break;
            default:
                MessageHandler.handleUnknown(handler, msg);
                return;
        }
    }
}
