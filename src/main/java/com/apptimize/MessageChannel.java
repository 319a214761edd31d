package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessageChannel {
    abstract Messenger getMessenger();

    abstract void sendEvent(String eventName, long experimentId);

    abstract void handleForwardedCall(Message newMessage);

    abstract void broadcastCall(Message message);
}
