package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessageChannel {
    abstract Messenger getMessenger();

    abstract void sendEvent(String eventName, long experimentId);

    abstract void send(Message newMessage);

    abstract void receive(Message message);
}
